package ir.melvono.baham.tools.record;

/** What the record button reports: start, cancel, finish (with its length) or a too-short press. */
public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
