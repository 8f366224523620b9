/*
 * The vCard envelope names BEGIN and END; contains matches them case-sensitively.
 */
package com.netease.mobimail.f.xml.carddav;

import java.util.ArrayList;

final class ReservedNameList extends ArrayList
{
	ReservedNameList()
    {
        add("BEGIN");
        add("END");
    }
}
