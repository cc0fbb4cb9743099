package com.lc.ibps.base.db.listener;

// Registered by DatabaseConfigure; no data source event is listened to yet
public class DataSourceInitListener {
}
