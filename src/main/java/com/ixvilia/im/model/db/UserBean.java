/*
 * An xUtils row type: the Column names, not the Java field names, are what the table uses.
 */
package com.ixvilia.im.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils maps this class to the "user" table: one row per known user, keyed by view_id, with the
 * UserBrief kept as JSON text in the extend column.
 */
@Table(name = "user")
public class UserBean {

    /**
     * isId marks this column as the primary key; view_id is a separate column, and these
     * annotations declare no uniqueness for it.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "view_id")
    private long viewId;

    @Column(name = "extend")
    private String extend;

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
