/*
 * A contact table kept apart from plain contacts, named Ent_Contact_ plus the id.
 */
package com.netease.mobimail.database;

public class EnterpriseContactDao extends ContactTable {
    public EnterpriseContactDao(Long contactId) {
        super(contactId);
    }

    @Override
    protected String tableName() {
        return (new StringBuilder()).append("Ent_Contact_").append(contactId).toString();
    }
}
