/*
 * Holds a conversation, a numeric type and a snippet string trimmed at construction; a null
 * snippet throws there.
 */
package com.android.mms;

import com.android.mms.data.Conversation;

class Snippet {
	final Conversation conversation;
	private String snippet;
	int type;
	
	public String getSnippet() {
		return this.snippet;
	}

	public Snippet(Conversation conversation, int type, String snippet) {

		super();
		this.conversation = conversation;
		this.snippet = snippet.trim();
		this.type = type;
	}
}
