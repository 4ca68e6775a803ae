// Stands in for LitePal 1.x (org.litepal.crud.ClusterQuery): the query that DataSupport.where starts.
package org.litepal.crud;

import android.database.DatabaseUtils;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(DataSupport.open(modelClass),
                DataSupport.tableName(modelClass), DataSupport.whereClause(conditions), DataSupport.args(conditions));
    }
}
