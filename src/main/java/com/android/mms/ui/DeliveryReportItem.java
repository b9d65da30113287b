/*
 * Plain holder for the three strings one delivery report row displays: recipient, status and
 * timestamp.
 */
package com.android.mms.ui;

public class DeliveryReportItem {
	String recipient;
	String status;
	String timestamp;

	public DeliveryReportItem(String recipient, String status, String timestamp) {
		this.recipient = recipient;
		this.status = status;
		this.timestamp = timestamp;
	}
}
