/*
 * Holds the greenDAO session for one database and registers PushAdDao, the one DAO it creates, for
 * the PushAd entity.
 */
package com.example.servicejar.common.dao.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushAdDaoConfig;

    private final PushAdDao pushAdDao;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope of the requested type instead of
        // sharing the one in the passed map.
        pushAdDaoConfig = daoConfigMap.get(PushAdDao.class).clone();
        pushAdDaoConfig.initIdentityScope(type);

        pushAdDao = new PushAdDao(pushAdDaoConfig, this);

        registerDao(PushAd.class, pushAdDao);
    }
    
    public void clear() {
        // Empties only the cached PushAd instances; database rows are untouched and are read again
        // on later loads.
        pushAdDaoConfig.getIdentityScope().clear();
    }

    public PushAdDao getPushAdDao() {
        return pushAdDao;
    }

}
