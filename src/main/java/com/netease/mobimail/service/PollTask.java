/*
 * One scheduled job that TimerService runs, reporting completion through the callback.
 */
package com.netease.mobimail.service;

public interface PollTask
{
	void poll(SyncDoneCallback callback);
}
