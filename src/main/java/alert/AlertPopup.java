/*
 * Inflates alert_popup once and keeps its views. The setters fill in text or store a listener, and
 * each returns the popup so the calls can be chained. The button handlers are attached in the
 * constructor but look up the stored listener only when clicked, so a listener set afterwards
 * still takes effect.
 */
package alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import norvenor.free.live.wallpapers.pro.R;

/**
 * A popup with a title, a text, a confirm and a cancel button. A button only calls its listener:
 * closing the popup is the listener's choice.
 */
public class AlertPopup extends Dialog {

    /**
     * Only this type shows the alert_mark view, and any other value hides it.
     */
    public static final int WARNING_TYPE = 3;

    /**
     * The listener gets the popup itself, so it can close it with dismiss() or leave it open.
     */
    public interface OnButtonClickListener {
        void onClick(AlertPopup alertPopup);
    }

    private final TextView titleText;
    private final TextView contentText;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnButtonClickListener confirmClickListener;
    private OnButtonClickListener cancelClickListener;

    public AlertPopup(Context context, int type) {
        super(context);
        setContentView(R.layout.alert_popup);
        // The window draws nothing of its own behind the layout.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.alert_mark).setVisibility(type == WARNING_TYPE ? View.VISIBLE : View.GONE);
        titleText = findViewById(R.id.alert_title);
        contentText = findViewById(R.id.alert_content);
        confirmButton = findViewById(R.id.alert_confirm);
        cancelButton = findViewById(R.id.alert_cancel);
        // A null listener makes the button do nothing, and the popup stays open.
        confirmButton.setOnClickListener(v -> {
            if (confirmClickListener != null) {
                confirmClickListener.onClick(this);
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(this);
            }
        });
    }

    public AlertPopup setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public AlertPopup setContentText(String text) {
        contentText.setText(text);
        return this;
    }

    public AlertPopup setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public AlertPopup setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    /**
     * Replaces any earlier listener, and null turns the button off again.
     */
    public AlertPopup setConfirmClickListener(OnButtonClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public AlertPopup setCancelClickListener(OnButtonClickListener listener) {
        cancelClickListener = listener;
        return this;
    }
}
