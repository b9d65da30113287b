/*
 * Value holder for an MMS report's delivery status, read status and report date, with a multi-line
 * toString that lists all three values.
 */
package com.android.mms.ui;

final class MmsReportStatus {
	int deliveryStatus = 0;
	int readStatus = 0;
	long reportDate = -1;

	public MmsReportStatus(int deliveryStatus, int readStatus, long reportDate) {
		this.deliveryStatus = deliveryStatus;
		this.readStatus = readStatus;
		this.reportDate = reportDate;
	}

	@Override
	public String toString() {
		return "MMS Report Status:\n" + "deliveryStatus=" + deliveryStatus + "\n" + "readStatus=" + readStatus
				+ "\n" + "reportDate=" + reportDate;
	}
}
