package com.netease.mobimail.mail.loader;

import com.netease.mobimail.model.MessageWrapper;

/**
 * A walk over a batch of mails: next() hands out the following mail (null when none is left) and
 * seekTo moves the walk to the mail with the given id, so that mail is handed out next.
 */
public abstract class AbstractMailCursor {

	public abstract MessageWrapper next();

	public abstract void seekTo(Long emlid);
}
