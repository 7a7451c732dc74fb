package com.solletia.ss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ApplicationInfoManagerTest {

    @Test
    public void versionAndBuildDateComeFromTheFilteredResource() {
        ApplicationInfo info = ApplicationInfoManager.getApplicationInfo();
        assertNotNull(info.getProductVersion());
        assertNotNull(info.getBuildDate());
        assertFalse(info.getProductVersion(), info.getProductVersion().contains("${"));
        assertFalse(info.getBuildDate(), info.getBuildDate().contains("${"));
    }
}
