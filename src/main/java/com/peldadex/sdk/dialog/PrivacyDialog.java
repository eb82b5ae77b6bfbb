/*
 * Shows a privacy consent dialog in one of two layouts and passes each user action to a single
 * listener instead of acting on it. The type and cancelable flag given to the constructor take
 * effect only when onCreate calls init, which inflates the layout and wires the click handlers.
 * The buttons, the detail text and the back key only notify the listener, so closing the dialog
 * after a choice is up to the listener.
 */
package com.peldadex.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldadex.sdk.R;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.ResourceHelper;

public class PrivacyDialog extends BaseDialog {

    /**
     * Read at click time, so it may still be null or be replaced after the dialog is shown; each
     * callback is skipped while it is null.
     */
    private IPrivacyListener mListener;
    /**
     * 0 selects the single-button layout and 1 the agree/disagree layout; any other value sets no
     * content view at all.
     */
    private int mType;
    /**
     * Applied through setCancelable in init, so it has no effect until onCreate runs.
     */
    private boolean isCancelable;
    private Context mContext;

    /**
     * Bound only for type 0; it stays null for type 1.
     */
    private Button btnConfirm;

    /**
     * These two are bound only for type 1; they stay null for type 0.
     */
    private Button btnAgree;
    private Button btnDisagree;

    /**
     * Both detail views report privacyBrowsed, so the same callback fires from either layout.
     */
    private TextView singleDetails;
    private TextView multipleDetails;

    public interface IPrivacyListener {
        void privacyConfirmed(PrivacyDialog dialog);//确定按钮

        void privacyCancelled(PrivacyDialog dialog);//返回键

        void privacyAgreed(PrivacyDialog dialog);//同意按钮

        void privacyDisagreed(PrivacyDialog dialog);//不同意按钮

        void privacyBrowsed(PrivacyDialog dialog);//浏览隐私条款按钮
    }

    /**
     * Only stores the arguments; no view exists until onCreate, so every view field is null before
     * the dialog is first created.
     */
    public PrivacyDialog(Context context, int type, boolean cancelable) {
        super(context, R.style.dialog);
        mType = type;
        isCancelable = cancelable;
        mContext = context;
    }

    /**
     * Each layout and id is looked up by name through ResourceHelper with the SDK's context. If a
     * named view is missing, findViewById returns null and the following setOnClickListener
     * throws.
     */
    private void init(int type, boolean cancelable) {
        switch (type) {
            case 0:
                setContentView(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.layout.dialog_privacy_single"));
                btnConfirm = findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.btn_privacy_confirm"));
                btnConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mListener != null) {
                            mListener.privacyConfirmed(PrivacyDialog.this);
                        }
                    }

                });

                // The id name must match the layout's resource name exactly as it is spelled here.
                singleDetails = findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.text_single_deatails"));
                singleDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.privacyBrowsed(PrivacyDialog.this);
                        }
                    }
                });
                break;
            case 1:
                setContentView(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.layout.peldadex_dialog_privacy_multiple"));
                btnAgree = findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.btn_privacy_agree"));
                btnAgree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mListener != null) {
                            mListener.privacyAgreed(PrivacyDialog.this);
                        }
                    }

                });

                btnDisagree = findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.btn_privacy_disagree"));
                btnDisagree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (mListener != null) {
                            mListener.privacyDisagreed(PrivacyDialog.this);
                        }
                    }

                });

                multipleDetails = findViewById(ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.id.text_multiple_details"));
                multipleDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.privacyBrowsed(PrivacyDialog.this);
                        }
                    }
                });
                break;
        }

        // Runs for every type, including unknown ones that set no layout.
        setCancelable(cancelable);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the window exists, which setContentView needs; mType and isCancelable are
        // read here, not in the constructor.
        init(mType, isCancelable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is always consumed by returning true and reported as privacyCancelled, so
        // Dialog's own onKeyDown back handling is not reached here. Every other key falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mListener != null) {
                mListener.privacyCancelled(PrivacyDialog.this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * May be called before or after show, because each handler reads mListener at click time.
     */
    public void setDialogListener(IPrivacyListener listener) {
        this.mListener = listener;
    }
}
