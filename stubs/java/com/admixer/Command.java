// Stand-in for the AdMixer SDK class com.admixer.Command (outside code): a tagged asynchronous
// request whose listener hears when it completes.
package com.admixer;

public abstract class Command {

    public interface OnCommandCompletedListener {
        void onCommandCompleted(Command command);
    }

    protected OnCommandCompletedListener listener;
    private int tag;

    public void setOnCommandResult(OnCommandCompletedListener listener) {
        this.listener = listener;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public abstract void execute();

    public abstract void cancel();
}
