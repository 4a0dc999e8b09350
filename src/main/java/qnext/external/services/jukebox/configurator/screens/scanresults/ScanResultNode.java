/*
 * Node for the scan results tree. Its label joins a localized type name, an optional count and a
 * name, and its icon is picked from its type and subtype. Type -1 marks entry nodes, whose subtype
 * selects the icon. When such a node gets no subtype, one is inferred from its name by matching
 * tag keys and codec type lists. Localized strings come from one static skin shared by every node,
 * so setSkin must be called before nodes are built, or names come out null.
 */
package qnext.external.services.jukebox.configurator.screens.scanresults;

import com.zalrelix.skin.Skin;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.ext.audiocodecs.formats.files.au.AuFileIdentifier;
import qnext.external.services.ext.audiocodecs.formats.files.vorbis.VorbisCodecs;
import qnext.external.services.jukebox.common.skin.locale.KJBSkinLocale;
import qnext.external.services.lib.audio.tag.AudioTagKeys;

public class ScanResultNode extends DefaultMutableTreeNode {
    /**
     * While this is null, getTypeName and getSubtypeName return null, so labels lose their type
     * prefix and subtype names.
     */
    private static Skin skin = null;
    static final int TYPE_NONE = -1;
    static final int TYPE_ROOT = 0;
    static final int TYPE_FILES = 1;
    static final int TYPE_FOLDERS = 2;
    static final int TYPE_ARTISTS = 3;
    static final int TYPE_ALBUMS = 4;
    static final int TYPE_UPDATED = 5;
    static final int TYPE_ERRORS = 6;
    /**
     * Indexed by node type 0 to 6, in TYPE_ order. The constructor's switch only calls getTypeName
     * for those types.
     */
    private static final Integer[] typeIconKeys = {KJBSkinLocale.scanTitleRootId, KJBSkinLocale.scanTitleResultId, KJBSkinLocale.scanTitleLibraryId, KJBSkinLocale.scanTitleScannedId, KJBSkinLocale.scanTitleFoundId, KJBSkinLocale.scanTitleUpdatedId, KJBSkinLocale.scanTitleErrorsId};
    static final int SUBTYPE_NONE = -1;
    static final int SUBTYPE_ROOT = 0;
    static final int SUBTYPE_FILE = 1;
    static final int SUBTYPE_FOLDER = 2;
    static final int SUBTYPE_SUMMARY = 3;
    static final int SUBTYPE_ARTISTS = 4;
    static final int SUBTYPE_ALBUMS = 5;
    static final int SUBTYPE_GENRES = 6;
    /**
     * Indexed by subtype 0 to 6, in SUBTYPE_ order. resolveName only looks up requests in that
     * range.
     */
    private static final Integer[] subtypeNameKeys = {KJBSkinLocale.scanExplItemsId, KJBSkinLocale.scanExplFilesId, KJBSkinLocale.scanExplFoldersId, KJBSkinLocale.scanExplSongsId, KJBSkinLocale.scanExplArtistsId, KJBSkinLocale.scanExplAlbumsId, KJBSkinLocale.scanExplGenresId};
    /**
     * The codec subtypes lie outside 0 to 6. resolveName therefore keeps the node's own name for
     * them, while createIcon still gives them codec icons.
     */
    static final int CODEC_MPEG = 100;
    static final int CODEC_VORBIS = 200;
    private final Icon icon;
    private final int type;
    private final int subtype;

    static final void setSkin(Skin currentSkin) {
        skin = currentSkin;
    }

    ScanResultNode(int nodeType) {
        // A count of -1L means no number appears in the label.
        this(nodeType, -1L);
    }

    ScanResultNode(int nodeType, long count) {
        this(nodeType, count, -1);
    }

    ScanResultNode(int nodeType, long count, int request) {
        // The name comes from the subtype: its localized name for requests 0 to 6, or null when
        // the skin is unset or the request falls outside that range.
        this(nodeType, count, request, resolveName(request, null));
    }

    ScanResultNode(int nodeType, long count, Object name) {
        // With request -1, a node of type -1 built here has its subtype inferred from name.
        this(nodeType, count, -1, name);
    }

    private ScanResultNode(int nodeType, long count, int request, Object name) {
        String subtypeName;
        String str = null;
        // plain entries without a subtype derive it from their name
        if (nodeType == -1 && request == -1) {
            request = detectCodec(name);
            // After inference, a name equal to the genre tag key gives 6. resolveName then swaps
            // it for the localized genres label. Codec matches (100, 200) and unmatched names (-1)
            // keep their own text.
            name = resolveName(request, name != null ? name.toString() : null);
        }
        this.type = nodeType;
        this.subtype = request;
        // createIcon reads type and subtype, so it has to run after both are assigned.
        this.icon = createIcon();
        switch (this.type) {
            case -1:
                subtypeName = null;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                subtypeName = getTypeName(this.type);
                break;
            default:
                // Types outside -1 to 6 are logged and get no type prefix, but the node is still
                // built.
                DebugLog.log("Invalid tree node type: " + this.type, DebugLog.ErrorLevel.WARN, true);
                subtypeName = null;
                break;
        }
        if (name != null) {
            str = name.toString();
        }
        setLabel(subtypeName, count, str);
    }

    Icon getIcon() {
        return this.icon;
    }

    /**
     * Example: typeName "Errors", count 3 and nodeName "Files" give "Errors 3 Files". A type -1
     * node with count 12 and name "Rock" gives "12 Rock". With count -1 the number is left out, so
     * "Files" plus an empty name gives "Files ".
     */
    private void setLabel(String typeName, long count, String nodeName) {
        String prefix;
        if (typeName == null || typeName.length() <= 0) {
            prefix = "";
        } else {
            prefix = typeName + ' ';
        }
        String suffix = (nodeName == null || nodeName.length() == 0) ? "" : ' ' + nodeName;
        if (count != -1L) {
            setUserObject(prefix + count + suffix);
        } else {
            setUserObject(prefix + suffix);
        }
    }

    private Icon createIcon() {
        Icon icon;
        // Only entry nodes (type -1) and types 5 and 6 get icons. Entry subtypes 0, 3 and -1 get
        // none.
        switch (this.type) {
            case -1:
                switch (this.subtype) {
                    case 1:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.File");
                        break;
                    case 2:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.Folder");
                        break;
                    case 4:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.Artists");
                        break;
                    case 5:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.Albums");
                        break;
                    case 6:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.Genres");
                        break;
                    case 100:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.Mpeg");
                        break;
                    case 200:
                        icon = findIcon("Jukebox.TreeIcon.SacanResults.Vorbis");
                        break;
                    default:
                        icon = null;
                        break;
                }
                break;
            case 5:
                icon = findIcon("Jukebox.TreeIcon.SacanResults.Updated");
                break;
            case 6:
                icon = findIcon("Jukebox.TreeIcon.SacanResults.Errors");
                break;
            default:
                icon = null;
                break;
        }
        return icon;
    }

    private static Icon findIcon(String key) {
        // This uses Skin's static lookup, so icons do not depend on the skin set through setSkin.
        return Skin.findImage(key);
    }

    private static String resolveName(int request, String name) {
        String str = null;
        switch (request) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                str = getSubtypeName(request);
                break;
            default:
                break;
        }
        // A looked-up name wins. When it is null (request outside 0 to 6, or no skin yet), the
        // caller's name is kept, which may also be null.
        if (str != null) {
            return str;
        }
        return name;
    }

    private static String getTypeName(int nodeType) {
        return skin != null ? KJBSkinLocale.getString(skin, typeIconKeys[nodeType]) : null;
    }

    private static String getSubtypeName(int request) {
        return skin != null ? KJBSkinLocale.getString(skin, subtypeNameKeys[request]) : null;
    }

    /**
     * The checks run in order and the first match wins. Author, album and genre tag keys map to
     * the artist, album and genre subtypes. Membership in AuFileIdentifier's or VorbisCodecs' type
     * lists maps to 100 or CODEC_VORBIS. Anything else gives -1, which has no icon.
     */
    private static int detectCodec(Object key) {
        AudioTagKeys tags = AudioTagKeys.getInstance();
        if (tags.author.equals(key)) {
            return 4;
        }
        if (tags.album.equals(key)) {
            return 5;
        }
        if (tags.genre.equals(key)) {
            return 6;
        }
        if (AuFileIdentifier.getTypes().contains(key)) {
            return 100;
        }
        if (VorbisCodecs.getTypes().contains(key)) {
            return CODEC_VORBIS;
        }
        return -1;
    }
}
