/*
 * Builds search text for an album from its sub-album and photo names plus a string kept in the
 * platform cache manager. getText appends the names the configuration enables, then the cached
 * string. The static writeToCache and readFromCache store and read that string as a single
 * DataOutputStream UTF record under a key, with a ten-day lifetime.
 */
package qnext.external.services.sphoto.sharer.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.develop.log.DevLog;
import qnext.external.services.sphoto.common.album.PhotoItem;
import qnext.external.services.sphoto.sharer.data.media.Album;
import qnext.services.api.BaseAPI;

public class ZoneSearchCache implements TextBlock {
    private Album album;
    private AdvertSearchConfiguration buildSearchText;
    private String cacheKey;
    private BaseAPI api;

    /**
     * 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which fits in int before the cast to long.
     */
    public static final long CACHE_TTL_MS = (long)(10 /*days*/ *24*60*60*1000);

    public ZoneSearchCache(Album album, AdvertSearchConfiguration buildSearchText, String cacheKey, BaseAPI api) {
        this.album = album;
        this.buildSearchText = buildSearchText;
        this.cacheKey = cacheKey;
        this.api = api;
    }

    /**
     * The cached text is appended right after the last name's newline, with no separator of its
     * own, and a missing cache entry leaves just the names.
     */
    @Override
    public String getText() {
        StringBuffer sb = new StringBuffer();
        appendNames(sb);
        readFromCache(cacheKey, api, sb);
        return sb.toString();
    }

    @Override
    public void reset() {
        //Do nothing.
    }

    /**
     * Names come from every nested sub-album and photo, one per line, and each section is added
     * only when its flag is on.
     */
    private void appendNames(StringBuffer sb) {
        if (buildSearchText.getAddAlbumNames()) {
            for(qnext.external.services.sphoto.common.album.Album album : album.getAllSubAlbums()) {
                sb.append(album.getName()).append("\n");
            }
        }

        if (buildSearchText.getAddImageNames()) {
            for(PhotoItem photoItem : album.getAllPhotos()) {
                sb.append(photoItem.getName()).append("\n");
            }
        }
    }

    /**
     * Appends the single UTF string stored under cacheKey. A missing or empty asset logs a warning
     * and appends nothing. A read error is printed and leaves sb as it was, because the append
     * happens only after readUTF returns.
     */
    public static void readFromCache(String cacheKey, BaseAPI api, StringBuffer sb) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            byte[] cachedData = api.getCacheManager().getAsset(cacheKey);
            if(null == cachedData || 0 == cachedData.length) {
                DevLog.log("PS: Can't read zone search cache asset", DevLog.LogLevel.WARNING, false);
                return;
            }

            bais = new ByteArrayInputStream(cachedData);
            dis = new DataInputStream(bais);

            sb.append(dis.readUTF());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own guard, so a failure closing one stream does not skip the
            // other.
            if(null != dis) {
                try {
                    dis.close();
                } catch (IOException e) {
                    DevLog.logException(e);
                }
            }
            if(null != bais) {
                try {
                    bais.close();
                } catch (IOException e) {
                    DevLog.logException(e);
                }
            }
        }
    }

    /**
     * Stores search in the format readFromCache expects: a two-byte length, then modified UTF-8
     * bytes. writeUTF throws for text whose encoding exceeds 65,535 bytes, and that exception is
     * printed and nothing is stored.
     */
    public static void writeToCache(String cacheKey, BaseAPI api, String search) {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeUTF(search);
            byte[] cachedData = baos.toByteArray();
            // The entry expires after CACHE_TTL_MS, after which readFromCache finds no asset and
            // appends nothing.
            api.getCacheManager().putAsset(cacheKey, cachedData, ZoneSearchCache.CACHE_TTL_MS);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(null != dos) {
                try {
                    dos.close();
                } catch (IOException e) {
                    DevLog.logException(e);
                }
            }
            if(null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                    DevLog.logException(e);
                }
            }
        }
    }
}
