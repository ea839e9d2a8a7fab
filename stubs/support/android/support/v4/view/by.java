package android.support.v4.view;

/**
 * Stand-in for a support-library type that no registry serves: the app was built against a shrunk
 * (ProGuard-renamed) android-support-v4 in which ViewPager.OnPageChangeListener became
 * {@code android.support.v4.view.by}. Only its three methods, under the renamed names, are declared.
 */
public interface by {
    /** onPageSelected(position) */
    void a(int position);

    /** onPageScrolled(position, positionOffset, positionOffsetPixels) */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** onPageScrollStateChanged(state): 0 idle, 1 dragging, 2 settling */
    void b(int state);
}
