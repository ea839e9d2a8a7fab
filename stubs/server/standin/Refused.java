package standin;

/** Thrown by a handler to refuse a request; the dispatcher replies ErrorNo / ErrorInfo. */
public final class Refused extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int errorNo;

    public Refused(String text) {
        this(-1, text);
    }

    public Refused(int errorNo, String text) {
        super(text);
        this.errorNo = errorNo;
    }
}
