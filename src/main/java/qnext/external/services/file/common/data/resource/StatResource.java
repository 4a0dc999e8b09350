package qnext.external.services.file.common.data.resource;

import java.io.File;

import qnext.external.services.util.log.Logger;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;

public class StatResource extends KFSResource
{

    // Type constants
    private static final int DIR_BIT 	= 1;
    /**
     * These are passed to setBit/isBitSet on the same KBitmaskInt that VirtualResource also fills
     * with its own flag values.
     */
    private static final int FILE_BIT 	= 2;

    protected KBitmaskInt typeBits;
    private long	length;
    private long	lastModified;


    /**
     * Copy constructor
     */
    private StatResource(StatResource resource)
    {
        super((KPath) resource.getPath().clone());
        this.typeBits = (KBitmaskInt)resource.typeBits.clone();
        this.lastModified = resource.lastModified;
        this.length = resource.length;

    }

    /**
     *  Constructor by directory/file path
     * @param path String
     */
    protected StatResource(String path)
    {
        super(path);

        // Defaults to directory, not file. Length and modification time stay 0.
        this.typeBits = createTypeBits(true,false); // default ...
    }

    /**
     * Constructor by file
     * @param file File
     */
    protected StatResource(File file)
    {
        super(
            SystemPath.pathOf(file)
        );

        // Missing or special files keep length and modification time at 0.
        if(SystemPath.exists(file) && !SystemPath.isSpecial(file))
        {
            this.lastModified=file.lastModified();
            this.length=file.length();
        }

        // For a missing file, File.isDirectory() and File.isFile() are both false, so neither type
        // bit is set.
        this.typeBits = typeBitsOf(file);
    }

    /**
     *  Constructor by directory/file path
     * @param path KPath
     */
    protected StatResource(KPath path)
    {
        // Only the item name of path is kept. The modification time is set to now.
        super(path.getItemName());

        this.typeBits = createTypeBits(true,false); // default ...

        this.lastModified = System.currentTimeMillis();
    }

    /**Constructor by file and artificial subset data length percentage
     * @param file File
     * @param percent int
     */
    protected StatResource(File file,int percent)
    {
        this(file);
        // The length is scaled in long arithmetic and cut toward zero by the division. For
        // example, 999 at 50 percent gives 499.
        setLength(getLength() * percent / 100);
        // This replaces the file's own timestamp set by this(file).
        this.lastModified = System.currentTimeMillis();
    }

    protected StatResource(KPath path, KBitmaskInt typeBits, long length, long lastModified)
    {
        super(path);

        // Cloned, so later changes to the caller's bitmask do not reach this resource.
        this.typeBits = (KBitmaskInt)typeBits.clone();

        this.length = length;
        this.lastModified = lastModified;
    }

    /**
     * Return a new flags object with the type bits set
     * @param isDir boolean
     * @param isFile boolean
     * @return KBitmaskInt
     */

    public static KBitmaskInt createTypeBits(boolean isDir, boolean isFile)
    {
        KBitmaskInt typeBits = new KBitmaskInt();
        applyType(typeBits, isDir, isFile);
        return typeBits;
    }

    // "fluid API"
    public static KBitmaskInt withType(KBitmaskInt flag, boolean isDir, boolean isFile)
    {
        KBitmaskInt flag2 = (KBitmaskInt)flag.clone();

        applyType(flag2, isDir,  isFile);
        return flag2;
    }

    private static void applyType(KBitmaskInt flag,boolean isDir, boolean isFile)
    {
        // Setting both is only logged, and both bits still end up set.
        if(isDir && isFile)
            Logger.log(
                "Resource Data is set to be both Directory and File!",
                Logger.LogLevel.ERROR,
                true);

        flag.setBit(isDir, DIR_BIT); // remember isDir in first bit

        flag.setBit(isFile, FILE_BIT); // remember isFile in second bit
    }


    /** Return a KBitmaskInt object from a File
     * @param file File
     * @return KBitmaskInt
     */
    public static KBitmaskInt typeBitsOf(File file)
    {
        KBitmaskInt rebits = new KBitmaskInt();


        rebits.setBit(file.isDirectory(),DIR_BIT); // remember isDir in first bit

        rebits.setBit(file.isFile(), FILE_BIT); // remember isFile in second bit

        return rebits;
    }

    //-------------------------------------
    //--------------------------------------
    // read the type bitmasks
    public static boolean isDirBits(KBitmaskInt flags)
    {
        return flags.isBitSet(DIR_BIT);
    }

    public static boolean isFileBits(KBitmaskInt flags)
    {
        return flags.isBitSet(FILE_BIT);
    }

    //-------------------------------------

    public boolean isDirectory() {

        return isDirBits(typeBits);
    }

    public boolean isFile() {

        return isFileBits(typeBits);
    }

    public long getLength() {

        return length;
    }

    /**
     * @param  length long
     */
    public void setLength(long length) {

            this.length = length;
    }

    public long getLastModified() {

        return lastModified;
    }

    /**
     * Returns a copy. Subclasses use the protected field directly.
     */
    public KBitmaskInt getTypeBits() {

        return new KBitmaskInt(typeBits);
    }


    // overridden just to make it public
    public Object clone()
    {
        return new StatResource(this);
    }


    /**
     * Traversable exactly when the directory bit is set.
     */
    public boolean isTraversable()
    {
        return isDirectory();
    }
}
