/*
 * Adds network-reply handling to MyActivity. Each subclass implements onResult and onFailure, and
 * a ResponseHandler on the main looper, created in onCreate, delivers every NetRequest answer to
 * them. showProgress opens a non-cancelable loading dialog, which the handler closes after the
 * callback. showMessage toasts failure text only while that dialog is open.
 */
package com.ixmerio.xfinder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.ixmerio.app.view.LoadingDialog;
import com.ixmerio.xfinder.protocol.ServerResponse;

public abstract class MyWorkActivity extends MyActivity {
    protected LayoutInflater inflater;
    public LoadingDialog progressDialog;
    public Handler handler;
    Toast toast;

    public abstract void onResult(ServerResponse response);

    public abstract void onFailure(Object obj);

    public void showMessage(Object message, boolean isPrompt) {
        // E.g. a failure that arrives while the progress dialog is open shows the server's
        // message; with no dialog, as in Register, or for a success prompt, nothing is shown.
        if (progressDialog != null && progressDialog.isShowing() && !isPrompt) {
            if (message instanceof ServerResponse) {
                toast.setText(((ServerResponse) message).message);
            } else {
                toast.setText((String) message);
            }
            toast.show();
        }
    }

    public final void showProgress(String prompt) {
        // An earlier dialog is closed first, so a second call does not leave the first one on
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(prompt);
        progressDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = LayoutInflater.from(this);
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Must exist before a subclass starts a NetRequest with handler; before onCreate this
        // field is null.
        this.handler = new ResponseHandler(this);
    }


    @Override
    protected void onDestroy() {
        System.out.println(new StringBuilder(String.valueOf(toString())).append(" MyWorkActivity finish").toString());
        // Dismissed so no dialog window outlives the activity.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Hands a NetRequest's answer to its activity: what 0 (result 0) to onResult, what 1 (a server
     * error, a ServerResponse) and what 2 (no answer, a text) to onFailure, each after showMessage;
     * then closes the progress dialog if it is showing.
     */
    static class ResponseHandler extends Handler {
        private final MyWorkActivity activity;

        ResponseHandler(MyWorkActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                activity.showMessage(msg.obj, true);
                activity.onResult((ServerResponse) msg.obj);
            } else {
                activity.showMessage(msg.obj, false);
                activity.onFailure(msg.obj);
            }
            // This runs after the callbacks, so showMessage still sees the dialog open; a dialog
            // that a callback has already closed is skipped.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }
}
