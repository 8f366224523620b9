/*
 * Four markers that ImapFolderData records in its flag list.
 */
package com.netease.mobimail.imap;

enum ImapFlag {
	FLAGS, STRUCT, HEADERS, PART
}
