package com.android.mms.ui;

class TextRefreshTask implements Runnable {
	
	/**
	 * Reference to the {@link ItemTextRefresher} 
	 * which launched this task and has a reference to 
	 * the {@link ItemTextView} being refreshed.
	 */
	final ItemTextRefresher owner;
	
	/**
	 * Constructor 
	 * @param owner the {@link ItemTextRefresher} launching the task and 
	 * holding a reference to the view to refresh.
	 */
	TextRefreshTask(ItemTextRefresher owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Setting the same text again makes the view render it anew. The refreshing flag is true
		// only while that call runs.
		owner.textView.suppressFilter = true;
		owner.textView.setText(owner.textView.getText());
		owner.textView.suppressFilter = false;
	}

}
