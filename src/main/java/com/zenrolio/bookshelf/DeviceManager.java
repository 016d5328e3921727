/*
 * Builds the list of storage locations a user can browse and records which ones are present.
 * putDevList always appends the root entry, then primary external storage, "sdcard2" and "usbdisk"
 * when each is readable. sdcard2 and usbdisk are looked up next to the external storage directory.
 * Each entry is a map with "path", "dev" and "discript", and each added device's short key goes
 * into mDevSet for findDev. readMountsFile works separately, scanning /proc/mounts for an
 * /mnt/usbdisk mount.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.os.Environment;

import com.zenrolio.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceManager {
    private Context mContext;
    /**
     * Holds short keys ("/", "sdcard", "sdcard2", "usbdisk"), not full paths, and is rebuilt on
     * each putDevList call.
     */
    private Set<String> mDevSet = new HashSet<String>();

    public DeviceManager(Context context) {
        this.mContext = context;
    }

    /**
     * Appends to the caller's list without clearing it, so calling it twice on the same list
     * repeats entries; only mDevSet is reset.
     */
    public void putDevList(List<Map<String, Object>> devList) {
        // 内置SDCARD和SDCARD2的路径、分别命名为sdcard、sdcard2。
        File sdcardF = Environment.getExternalStorageDirectory();
        // The sibling devices are found next to external storage: if that is /mnt/sdcard, they are
        // /mnt/sdcard2 and /mnt/usbdisk.
        File mntF = sdcardF.getParentFile();
        mDevSet.clear();
        Map<String, Object> devMap1 = new HashMap<String, Object>();
        // The root entry is added with no readability check, so the list always has at least one
        // entry.
        devMap1.put("path", "/");
        devMap1.put("dev", mContext.getString(R.string.dev_manager_dev));
        devMap1.put("discript", mContext.getString(R.string.dev_manager_dev_discript));
        devList.add(devMap1);
        mDevSet.add("/");
        // A device is listed, and its key recorded, only when its directory can be read.
        if (sdcardF.canRead()) {
            Map<String, Object> devMap2 = new HashMap<String, Object>();
            devMap2.put("path", sdcardF.getAbsolutePath());
            devMap2.put("dev", mContext.getString(R.string.dev_manager_sdcard));
            devMap2.put("discript", mContext.getString(R.string.dev_manager_sdcard_discript));
            devList.add(devMap2);
            mDevSet.add("sdcard");
        }
        File sd2F = new File(mntF.getAbsolutePath() + File.separator + "sdcard2");
        if (sd2F.canRead()) {
            Map<String, Object> devMap3 = new HashMap<String, Object>();
            devMap3.put("path", sd2F.getAbsolutePath());
            devMap3.put("dev", mContext.getString(R.string.dev_manager_sdcard2));
            devMap3.put("discript", mContext.getString(R.string.dev_manager_sdcard_discript));
            devList.add(devMap3);
            mDevSet.add("sdcard2");
        }
        File usbF = new File(mntF.getAbsolutePath() + File.separator + "usbdisk");
        if (usbF.canRead()) {
            Map<String, Object> devMap4 = new HashMap<String, Object>();
            devMap4.put("path", usbF.getAbsolutePath());
            devMap4.put("dev", mContext.getString(R.string.dev_manager_usb));
            devMap4.put("discript", mContext.getString(R.string.dev_manager_usb_discript));
            devList.add(devMap4);
            mDevSet.add("usbdisk");
        }
    }

    /**
     * 设备是否找到
     */
    public boolean findDev(String dev) {
        // Takes one of the short keys kept in mDevSet, not a path.
        return mDevSet.contains(dev);
    }

    /**
     * 判断是否有USB接入：读文件/proc/mounts中是否有/mnt/usbdisk挂载信息。
     */
    public boolean readMountsFile() {
        // 获取类似/mnt/usbdisk内容，其中为
        // /dev/block/vold/8:65 /mnt/usbdisk vfat
        // rw,dirsync,noexec,nodev,noatime,nodiratime,uid=1000,gid=1015,fmask=0002,dmask=0002,allow_utime=0020,codepage=cp437,iocharset=utf8,shortname=mixed,utf8,errors=remount-ro
        // 0 0
        File mounts = new File("/proc/mounts");
        // Stays false when /proc/mounts is missing or cannot be read.
        boolean usbFounded = false;
        if (mounts.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(mounts));
                String mountInfo = "";
                while ((mountInfo = reader.readLine()) != null) {
                    // The first line containing the substring anywhere, whether device or mount
                    // point, ends the scan with true.
                    if (mountInfo.indexOf("/mnt/usbdisk") > -1) {
                        usbFounded = true;
                        break;
                    }
                }
                reader.close();
                // Nulling the reader after the close stops the finally block from closing it a
                // second time.
                reader = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return usbFounded;
    }
}
