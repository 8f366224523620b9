/*
 * Stages of the delayed poll that BackgroundManager schedules after network changes.
 */
package com.netease.mobimail.service;

enum BackgroundState
{
	IDLE, SCHEDULING, TIMEOUT
}
