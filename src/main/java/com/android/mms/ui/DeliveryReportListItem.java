package com.android.mms.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.message.R;

/**
 * This class provides the view of one recipient in the delivery report list.
 */
public class DeliveryReportListItem extends LinearLayout{
    /**
     * Assigned in onFinishInflate. Calling bind before inflation finishes would find them null.
     */
    private ImageView mStatusIconView;
    private TextView mRecipientView;
    private TextView mStatusView;
    private TextView mDeliveryDateView;

    /**
     * The constructor of DeliveryReportListItem.
     *@param context is the context of the activity.
     */
    DeliveryReportListItem(Context context) {
        super(context);
    }

    /**
     * The constructor of DeliveryReportListItem.
     *@param context is the context of the activity.
     *@param attrs is the set of attributes.
     */
    public DeliveryReportListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bind the item according to the fields of the item.
     *@param recipient is the number from which the item's message come from
     *@param status is the delivery status of item
     *@param deliveryDate is the delivery date of item's message
     */
    public final void bind(String recipient, String status, String deliveryDate) {
        // An empty recipient collapses the recipient row instead of leaving a blank line.
        if (!TextUtils.isEmpty(recipient)) {
            mRecipientView.setText(recipient);
            mRecipientView.setVisibility(View.VISIBLE);
        } else {
            mRecipientView.setText("");
            mRecipientView.setVisibility(View.GONE);
        }

        mStatusView.setText(status);

        // Pick the status icon by comparing with the localized status strings
        Context context = getContext();
        String statusReceived = context.getString(R.string.status_received);
        String statusFailed = context.getString(R.string.status_failed);
        String statusPending = context.getString(R.string.status_pending);
        String statusRejected = context.getString(R.string.status_rejected);
        
        // The icon is picked by exact match with the localized strings. Any other text sets no
        // icon, so a reused view keeps its previous one.
        if(status.compareTo(statusReceived) == 0)
            mStatusIconView.setImageResource(R.drawable.ic_sms_mms_delivered);    
        else if (status.compareTo(statusFailed) == 0)
            mStatusIconView.setImageResource(R.drawable.ic_sms_mms_not_delivered);  
        else if (status.compareTo(statusPending) == 0)
            mStatusIconView.setImageResource(R.drawable.ic_sms_mms_pending);
        else if (status.compareTo(statusRejected) == 0)
            mStatusIconView.setImageResource(R.drawable.ic_sms_mms_not_delivered);
        
        // A null or empty date hides the date view.
        if (TextUtils.isEmpty(deliveryDate)) {
            mDeliveryDateView.setVisibility(View.GONE);
        } else {
            mDeliveryDateView.setVisibility(View.VISIBLE);
            mDeliveryDateView.setText(deliveryDate);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout for bind to work.
        mRecipientView = (TextView) findViewById(R.id.recipient);
        mStatusView = (TextView) findViewById(R.id.status);
        mDeliveryDateView = (TextView) findViewById(R.id.delivery_date);
        mStatusIconView = (ImageView) findViewById(R.id.icon);
    }
}
