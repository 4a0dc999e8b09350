package qnext.external.services.file.common.gui.browse;

import java.awt.Font;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.util.log.Logger;
import qnext.external.services.util.log.Logger.LogLevel;


/**
 * Icons used to display file thumbnail in the view
 */
public class FileIcons {

    /**
     * toString returns the label text, so the label prints as the file name.
     */
    static class IconLabel extends javax.swing.JLabel {

        public IconLabel() {}

        @Override
        public String toString() {
            return getText();
        }
    }
    private static Icon folderIconSmall;
    private static Icon fileIconSmall;
    private static Icon folderIconLarge;
    private static Icon fileIconLarge;
    private static Font font;

    static FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    /**
     * Builds a label with the large icon
     * @param file
     * @return
     */
    public static JLabel createLabel(PersistentFile file) {
        return buildLabel(file, true);
    }

    /**
     * Builds a label with the small icon
     * @param file
     * @return
     */
    public static JLabel createSmallLabel(PersistentFile file) {
        return buildLabel(file, false);
    }

    private static JLabel buildLabel(PersistentFile file, boolean largeIcon) {
        IconLabel label = new IconLabel();
        label.setFont(font);
        label.setText(file.getName());
        Icon icon = null;

        // Remote entries never touch the local disk. They get an icon by type only.
        if (false == file.isLocal()) {
            icon = defaultIcon(file, largeIcon);
        } else {
            icon = file.getIcon(largeIcon);
            // icon not found in the getIcon() method, try to get it now
            // from the local file.
            if (null == icon) {
                File fileLocal = file.getFile();
                // A missing local entry gets the default icon for its type. Anything else goes through
                // getFileIcon.
                if (!fileLocal.exists()) {
                    icon = defaultIcon(file, largeIcon);
                } else {
                    icon = getFileIcon(fileLocal, largeIcon);
                }
            }
        }

        if (null != icon) {
            label.setIcon(icon);
        } else {
            Logger.log("An icon was not set in Utils.setViewCell() for item " + label.getText(), LogLevel.WARNING, false);
        }

        return label;
    }

    /**
     * Return icon for specified file
     * @param file, file for icon getting
     * @param largeIcon, icon size
     * @return icon for specified file
     */
    public static Icon getFileIcon(File file, boolean largeIcon) {
        Icon fileIcon = null;
        // A missing file is neither a directory nor a file, so getTypeIcon returns null for it.
        if (false == file.exists()) {
            fileIcon = defaultIcon(file, largeIcon);
        } else {
            FileSystemView system = FileSystemView.getFileSystemView();
            Icon systemIcon = null;
            try {
                // Getting the system's icon can throw. Throwable is caught so icon lookup falls
                // back to the type icon.
                systemIcon = system.getSystemIcon(file);
            } catch (Throwable t) {
                fileIcon = defaultIcon(file, largeIcon);
            }
            if (systemIcon instanceof ImageIcon) {
                Image iconAwt = ((ImageIcon) systemIcon).getImage();
                if (null != iconAwt) {
                    // The folder type is stored as the icon description.
                    fileIcon = new ImageIcon(iconAwt, system.getSystemTypeDescription(file));
                }
            }
            if (null == fileIcon) {
                if ( DebugFlags.buildFlag )
                    Logger.log("Cannot get system icon", LogLevel.WARNING, false);

                // Anything that is not a regular file gets the folder icon here.
                if (largeIcon) {
                    fileIcon = file.isFile() ? fileIconLarge : folderIconLarge;
                } else {
                    fileIcon = file.isFile() ? fileIconSmall : folderIconSmall;
                }
            }
        }
        return fileIcon;
    }


    private static Icon defaultIcon(PersistentFile file, boolean largeIcon) {
        return FileIcons.getTypeIcon( file.isDirectory( ), file.isFile( ), largeIcon );
    }
    private static Icon defaultIcon(File file, boolean largeIcon) {
        return FileIcons.getTypeIcon( file.isDirectory( ), file.isFile( ), largeIcon );
    }

    /**
     * Directory takes precedence over file. If neither flag is set, the result is null.
     */
    public static Icon getTypeIcon( boolean isDirectory, boolean isFile, boolean largeIcon) {
        Icon fileIcon = null;
        if (isDirectory) {
            if (largeIcon) {
                fileIcon = folderIconLarge;
            } else {
                fileIcon = folderIconSmall;
            }
        } else if (isFile) {
            if (largeIcon) {
                fileIcon = fileIconLarge;
            } else {
                fileIcon = fileIconSmall;
            }
        }
        return fileIcon;
    }


    /**
     * Sets small folder icon to specified
     * @param icon This icon will be used when display folder in the file explorer in the view
     */
    public static void setFolderIconSmall(Icon icon) {
        folderIconSmall = icon;
    }

    /**
     * Sets small file icon to specified
     * @param icon This icon will be used when display file in the file explorer in the view
     */
    public static void setFileIconSmall(Icon icon) {
        fileIconSmall = icon;
    }

    /**
     * Sets large folder icon to specified
     * @param icon This icon will be used when display folder in the file explorer in the view
     */
    public static void setFolderIconLarge(Icon icon) {
        folderIconLarge = icon;
    }

    /**
     * Sets large file icon to specified
     * @param icon This icon will be used when display file in the file explorer in the view
     */
    public static void setFileIconLarge(Icon icon) {
        fileIconLarge = icon;
    }

    public static void setFont(Font f) {
        font = f;
    }
}
