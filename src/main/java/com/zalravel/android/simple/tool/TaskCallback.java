package com.zalravel.android.simple.tool;

/** 延迟执行的动作; 实现类覆盖 onAction/onCancel 或 execute/cancel 其中一对 */
public interface TaskCallback {
    default void onAction() {
        execute();
    }

    default void onCancel() {
        cancel();
    }

    default void execute() {
    }

    default void cancel() {
    }
}
