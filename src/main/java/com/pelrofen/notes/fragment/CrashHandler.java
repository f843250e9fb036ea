package com.pelrofen.notes.fragment;

/**
 * Saves the edit state when the app crashes, so that the note can be restored, then hands the
 * throwable to the handler that was in place before.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final EditNoteFragment fragment;

    CrashHandler(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            new SaveStateTask(fragment).run();
        } finally {
            if (EditNoteFragment.defaultExceptionHandler != null) {
                EditNoteFragment.defaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    }
}
