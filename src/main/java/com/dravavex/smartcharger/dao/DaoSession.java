/*
 * Builds one DAO for each of the three entity tables from a shared config map, registers each with
 * the session, and exposes them through getters. The constructor clones each config taken from the
 * map and then gives the clone an identity scope of the requested type. The map's own entries
 * therefore never receive this session's scope. The DAOs are created only after all three configs
 * are ready, and clear later empties the same three scopes.
 */
package com.dravavex.smartcharger.dao;

import com.dravavex.smartcharger.dao.bean.CropImage;
import com.dravavex.smartcharger.dao.bean.Device;
import com.dravavex.smartcharger.dao.bean.TextHistory;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * dao包下相关java
 *
 * 用来注册在数据库中的表，以及管理、操作表
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cropImageDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig textHistoryDaoConfig;

    private final CropImageDao cropImageDao;
    private final DeviceDao deviceDao;
    private final TextHistoryDao textHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // If the map has no entry for a DAO class, get returns null and the clone call throws
        // NullPointerException.
        cropImageDaoConfig = daoConfigMap.get(CropImageDao.class).clone();
        cropImageDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        textHistoryDaoConfig = daoConfigMap.get(TextHistoryDao.class).clone();
        textHistoryDaoConfig.initIdentityScope(type);

        // Each DAO receives this session so that it can reach the session's other DAOs and shared
        // database.
        cropImageDao = new CropImageDao(cropImageDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        textHistoryDao = new TextHistoryDao(textHistoryDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's inherited generic
        // operations can find the right DAO for an entity.
        registerDao(CropImage.class, cropImageDao);
        registerDao(Device.class, deviceDao);
        registerDao(TextHistory.class, textHistoryDao);
    }

    /**
     * Empties the identity-scope cache of each config, so later loads build new entity objects
     * instead of returning cached ones.
     */
    public void clear() {
        cropImageDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
        textHistoryDaoConfig.clearIdentityScope();
    }

    public CropImageDao getCropImageDao() {
        return cropImageDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public TextHistoryDao getTextHistoryDao() {
        return textHistoryDao;
    }

}
