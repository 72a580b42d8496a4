package com.veldavo.yildiz;

/**
 * One request waiting in DataService's queue: its message code, its arguments and whether the
 * reply updates the view.
 */
public class QueuedRequest {

	private final int messageCode;
	private final String[] args;
	private final boolean updateView;

	public QueuedRequest(int messageCode, String[] args, boolean updateView) {
		this.messageCode = messageCode;
		this.args = args;
		this.updateView = updateView;
	}

	public int getMessageCode() {
		return messageCode;
	}

	public String[] getArgs() {
		return args;
	}

	public boolean isUpdateView() {
		return updateView;
	}
}
