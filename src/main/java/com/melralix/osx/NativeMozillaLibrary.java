/*
 * Loads the native browser libraries and bridges Java and native code both ways: static native
 * methods that Java calls, and static callbacks that the native side calls with a browser id. Each
 * event callback looks up the canvas for that id through BrowserFactory and returns quietly if
 * none is found, then wraps the data in a CanvasEvent subclass and either starts it on a new
 * thread or runs propogate on the calling thread. The set...Result callbacks store an answer in
 * the ResultHolder handed back from native code. Static fields keep the load state, the last key
 * code and cached reflection classes.
 */
package com.melralix.osx;

import com.melralix.MutableRequestHeaders;
import com.melralix.ScrollBarInfo;
import com.melralix.dom.osx.Document;
import com.melralix.dom.osx.Element;
import com.melralix.dom.osx.ElementCollection;
import com.melralix.dom.osx.Range;
import com.melralix.event.BrowserEvent;
import com.melralix.event.NetworkEvent;
import com.melralix.event.PromptEvent;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class NativeMozillaLibrary
{
    /**
     * Twelve entries, each passed through decryptString when the class is first initialised.
     */
    static String[] encodedStrings = {
        decryptString(""), decryptString(""),
        decryptString(""), decryptString(""),
        decryptString(""), decryptString(""),
        decryptString(""), decryptString(""),
        decryptString(""), decryptString(""),
        decryptString(""), decryptString("")
    };
	
    /**
     * Set before any load is tried, so a second call returns at once even when the first call's
     * loads failed.
     */
    static boolean librariesLoaded = false; 
    /**
     * Path that preLoadLibraries receives; set on the first load call.
     */
    static String preloadPath = ""; 
    /**
     * Key code of the last Mozilla key down, reused by onKeyPress when the native side reports a
     * key code of 0.
     */
    static int lastKeyCode = 0;
    /**
     * Classes found by name on the first focus request and cached; the Safari and Mozilla focus
     * methods share both fields.
     */
    static Class focusParameterClass;
    static Class focusTargetClass;
    /**
     * When false, getDomMethod, getReturnMethod and several callbacks stop after their first
     * branch; when true they also run the second branch.
     */
    public static boolean controlFlag;
    public static boolean safariActive, flowGuard, alternateFlow;
    
    /**
     * Extracts the natives through BrowserFactory, then loads each library by absolute path in the
     * DLL directory, falling back to loadLibrary by name. A failed load is swallowed, and this
     * call then does not set the matching BrowserFactory active flag. The order is fixed: the
     * Safari library first, then the preload library and preLoadLibraries, then the Mozilla
     * library.
     */
    static void loadNativeLibraries()
    {
        if (librariesLoaded)
            return;
        
        // Set first, so repeated or reentrant calls skip the whole sequence, even after a failure.
        librariesLoaded = true;
        BrowserFactory.locateAndExtractNatives();    
        
        BrowserFactory.extractNatives();
        BrowserFactory.locateAndExtractJar();
        
        File file = new File(BrowserFactory.getDllPath()); 
        
        // The Safari library is skipped entirely when BrowserFactory has Safari disabled.
        if (!BrowserFactory.safariDisabled)
        {
            try
            {
                System.load(file.getAbsolutePath()+decryptString(""));
                BrowserFactory.safariActive = true;
                
                // After a load by path, event posing is set up only when the Mozilla applet mode
                // is on; the load by name below always sets it up.
                if (BrowserFactory.mozillaAppletEnabled)
                    poseAsClassForEvents();
            }
            catch (Throwable x)
            {
                try
                {
                    System.loadLibrary(decryptString(""));
                    BrowserFactory.safariActive = true;
                    poseAsClassForEvents();
                
                } catch (Throwable tt) {}
            }
        }
        
        System.getProperty(decryptString(""));
        BrowserFactory.getUserHomeDir();
        String str = System.getProperty(decryptString(""));
        String str2 = str+decryptString("");
        
        preloadPath = file.getAbsolutePath()+decryptString("");
        String string = preloadPath;
         
		// preLoadLibraries runs only if the preload library itself loaded, and a failure in either
		// is ignored so the Mozilla load is still tried.
		try
		{            
			System.load(file.getAbsolutePath()+decryptString(""));
			preLoadLibraries(string);
		}
		catch (Throwable x)
		{
		}	
		
        // Mozilla library: the path first, then loadLibrary by name; only a successful load sets
        // mozillaActive.
        try
        {
            System.load(file.getAbsolutePath()+decryptString(""));
            BrowserFactory.mozillaActive = true;
        }
        catch (Throwable x)
        {
            try
            {
                System.loadLibrary(decryptString(""));
                BrowserFactory.mozillaActive = true;            
            } 
            catch (Throwable tt) {}
        }
    }
    
    /**
     * Delegates to loadNativeLibraries; repeat calls return at once because the first call sets
     * librariesLoaded.
     */
    static void ensureLoaded()
    {
        loadNativeLibraries();
    }
    
    // Mozilla Native Methods
    public static final native void preLoadLibraries(String string);
    public static final native int myMethod(String string);
    public static native int createBrowser();
    public static native int spawnSafari();
    public static native String getUrl(int browserIndex, ResultHolder resultHolder);
    public static native String getTitle(int browserIndex, ResultHolder resultHolder);
    public static native int canGoBack(int browserIndex, ResultHolder resultHolder);
    public static native int canGoForward(int browserIndex, ResultHolder resultHolder);
    public static native int findInPage(int browserIndex, Object object);
    
    // Safari Native Methods
    public static native int canGoBackSafari(int browserIndex, ResultHolder resultHolder);
    public static native int canGoForwardSafari(int browserIndex, ResultHolder resultHolder);
    public static native int findInPageSafari(int browserIndex, Object object);
    
    // Shared Native Methods
    public static native void setRegistration(String username, String password);
    public static native void showRegifUnreg(int browserIndex);
    public static native void showAbout(int browserIndex);
    
    public static native void getDomMethodMoz(int browserIndex, int methodId, Object object);
    public static native void getDomMethodSafari(int browserIndex, int methodId, Object object);
    
    /**
     * Sends the operation to the Mozilla entry point when the canvas's browser type equals the
     * decryptString value, otherwise to the Safari entry point; with controlFlag set, a Mozilla
     * canvas gets both calls.
     */
    public static void getDomMethod(NativeBrowserCanvas canvas, int type, Object object)
    {
        if (canvas.getBrowserType().equals(decryptString(""))) 
        {
            getDomMethodMoz(canvas.getNativeHandle(), type, object);
            if (!controlFlag)
                return;
        }
        getDomMethodSafari(canvas.getNativeHandle(), type, object);
    }
    
    public static native void getReturnMethodMoz(int browserIndex, int methodId, Object object);
    public static native void getReturnMethodSafari(int browserIndex, int methodId, Object object);
    /**
     * Same choice as getDomMethod, for the return-method entry points.
     */
    public static void getReturnMethod(NativeBrowserCanvas canvas, int x, Object object)
    {
        if (canvas.getBrowserType().equals(decryptString("")))
        {
            getReturnMethodMoz(canvas.getNativeHandle(), x, object);
            if (!controlFlag)
                return;
        }
        getReturnMethodSafari(canvas.getNativeHandle(), x, object);
    }
    
    public static native void showAboutSafari(int browserIndex);
    public static native void setRegistrationSafari(String username, String password);
    public static native String getUrlSafari(int browserIndex, ResultHolder resultHolder);
    public static native String getTitleSafari(int browserIndex, ResultHolder resultHolder);
    public static native void poseAsClassForEvents();
    public static native void nextPendingSafariCallback();
    public static native void nextPendingMozillaCallback();
    public static native void executeScriptWithResult(int browserIndex, Object object);
    public static native void executeScriptWithResultSafari(int browserIndex, Object object);
    /**
     * Turns the factory's BrowserNotFoundException into null; the event callbacks check for null
     * and drop the event.
     */
    static final MozillaBrowserCanvasOSX findMozillaCanvas(int browserId)
    {
        MozillaBrowserCanvasOSX canvas = null;
        try
        {
            canvas = BrowserFactory.findMozillaBrowser(browserId);
        }
        catch (BrowserNotFoundException ignored) {}
        
        return canvas;
    }
    
    static final SafariBrowserCanvas findSafariCanvas(int browserId)
    {
        SafariBrowserCanvas canvas = null;
        try
        {
            canvas = BrowserFactory.findSafariBrowser(browserId);
        }
        catch (BrowserNotFoundException ignored) {}
        
        return canvas;
    }
    
    /**
     * Leaves popup creation to BrowserFactory with the sizes and index passed through unchanged.
     */
    public static void onNewWindow(int heightOffset, int width, int height, int popupIndex)
    {
        BrowserFactory.spawnMozillaPopup(heightOffset, width, height, popupIndex);
    }
    
    /**
     * With no window listeners on the canvas, the library builds its own MozillaPopupOSX;
     * otherwise, and also when controlFlag is set, the window listeners get a NewWindowRunnable.
     */
    public static void onNewWindowNew(int heightOffset, int width, int height, int popupIndex, int browserId) 
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        if (mozillaCanvas.listeners.noListeners())
        {
            new MozillaPopupOSX(mozillaCanvas, heightOffset, width, height, popupIndex);
            if (!controlFlag)
                return;
        }
        // propogate is called directly rather than start, so the listeners finish before this
        // callback returns to the native side.
        new NewWindowRunnable(mozillaCanvas, heightOffset, width, height, popupIndex).propogate();
    }
    
    public static void onNewWindowSize(int browserId, int width, int height)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // Runs on the calling thread, so resize listeners finish before the native side goes on.
        new WindowResizeRunnable(mozillaCanvas, width, height).propogate();
    }
    
    public static void onTitleChange(int browserId, String title)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // start runs the title listeners on a new thread, so the native side does not wait for
        // them.
        new TitleChangeRunnable(mozillaCanvas, title).start();
    }
    
    public static void onURLChange(int browserId, String url)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // Runs on a new thread, like the other notification callbacks below.
        new URLChangeRunnable(mozillaCanvas, url).start();
    }
    
    public static void onLinkChange(int browserId, String url)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        new LinkChangeRunnable(mozillaCanvas, url).start();
    }
    
    /**
     * Safari version of onLinkChange; the same LinkChangeRunnable serves both canvas types.
     */
    public static void onLinkChangeSafari(int browserId, String url)
    {
        SafariBrowserCanvas canvas = findSafariCanvas(browserId);
        if (canvas == null)
            return;
        
        new LinkChangeRunnable(canvas, url).start();
    }
    
    public static void onBeforeNavigate(int browserId, String url, String target, String postData, String referral)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // The Java event receives referral before postData, the reverse of this callback's
        // parameter order.
        new BeforeNavigateRunnable(mozillaCanvas, url, target, referral, postData).start();
    }
    
    public static void onNetworkError(int browserId, int errorCode)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // The error code is passed through unchanged to the network error event.
        new NetworkErrorRunnable(mozillaCanvas, errorCode).start();
    }
    
    public static void onNetworkStatus(int browserId, int statusCode)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        new NetworkStatusRunnable(mozillaCanvas, statusCode).start();
    }
    
    public static void onProgressChange(int browserId, int progress, int maxProgress)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // Progress and its maximum go to the event as given; no ratio is computed here.
        new ProgressChangeRunnable(mozillaCanvas, progress, maxProgress).start();
    }
    
    public static void onDocumentLoad(int browserId)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        // Started on its own thread, so a document-load and a following document-stop may reach
        // listeners in either order.
        new DocumentLoadRunnable(mozillaCanvas).start();
    }
    
    public static void onDocumentStop(int browserId)
    {
        MozillaBrowserCanvasOSX mbcOSXCanvas = findMozillaCanvas(browserId);
        if (mbcOSXCanvas == null)
            return;
        
        new DocumentStopRunnable(mbcOSXCanvas).start();
    }
    
    public static void onHttpResponse(int browserId, String url, int headerLength, String headers, String postData)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        new HttpResponseRunnable(mozillaCanvas, headerLength, headers, url, postData).start();
    }
    
    /**
     * Asks for Java focus on the canvas first, so the focus events are dispatched before the
     * mouse-down thread starts.
     */
    public static void onMouseDown(int browserId, int modifiers, int x, int y)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        onRequestFocusMozilla(browserId);
        new ElementEventRunnable(mozillaCanvas, 3, modifiers, x, y).start();
    }
    
	/**
	 * The overloads with an element pointer wrap it in an Element bound to the canvas and its
	 * control queue and pass it as the event's target.
	 */
	public static void onMouseDown(int browserId, int modifiers, int x, int y, int elementPointer)
	{
	    MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
		if (mozillaCanvas == null)
			return;

		onRequestFocusMozilla(browserId);
		Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
		new ElementEventRunnable(mozillaCanvas, 3, modifiers, x, y, element).start();
	}

	/**
	 * Unlike the Mozilla version, no focus request is made and no target element is set.
	 */
	public static void onMouseDownSafari(int browserId, int modifiers, int x, int y)
	{
	    SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
		if (sbcOSXCanvas == null)
			return;

		new ElementEventRunnable(sbcOSXCanvas, 3, modifiers, x, y).start();
	}

    /**
     * Type 4 marks mouse up; no focus request is made on release.
     */
    public static final void onMouseUp(int browserId, int modifiers, int x, int y)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        new ElementEventRunnable(mozillaCanvas, 4, modifiers, x, y).start();
    }
    
	public static final void onMouseUp(int browserId, int modifiers, int x, int y, int elementPointer)
	{
	    MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
		if (mozillaCanvas == null)
			return;

		Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
		new ElementEventRunnable(mozillaCanvas, 4, modifiers, x, y, element).start();
	}

	public static final void onMouseUpSafari(int browserId, int modifiers, int x, int y)
	{
	    SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
		if (sbcOSXCanvas == null)
			return;

		new ElementEventRunnable(sbcOSXCanvas, 4, modifiers, x, y).start();
	}

	/**
	 * Type 1 marks a single click with no target element.
	 */
	public static final void onClick(int browserId, int modifiers, int x, int y)
	{
	    MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
		if (mozillaCanvas == null)
			return;

		new ElementEventRunnable(mozillaCanvas, 1, modifiers, x, y).start();
	}
	
	public static final void onClick(int browserId, int modifiers, int x, int y, int elementPointer)
	{
	    MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
		if (mozillaCanvas == null)
			return;

		Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
		new ElementEventRunnable(mozillaCanvas, 1, modifiers, x, y, element).start();
	}

	public static final void onMouseClickSafari(int browserId, int modifiers, int x, int y)
	{
	    SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
		if (sbcOSXCanvas == null)
			return;

		new ElementEventRunnable(sbcOSXCanvas, 1, modifiers, x, y).start();
	}

    /**
     * Type 2 marks a double click, which gets a click count of 2.
     */
    public static final void onDblClick(int browserId, int modifiers, int x, int y)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        new ElementEventRunnable(mozillaCanvas, 2, modifiers, x, y).start();
    }
    
	public static final void onDblClick(int browserId, int modifiers, int x, int y, int elementPointer)
	{
	    MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
		if (mozillaCanvas == null)
			return;

		Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
		new ElementEventRunnable(mozillaCanvas, 2, modifiers, x, y, element).start();
	}
	
	
    /**
     * KeysEvents type 9 is key down, 8 key up and 7 key press; the code is stored before the
     * thread starts so a later key press can reuse it.
     */
    public static final void onKeyDown(int browserId, int modifiers, int keyCode, char keyChar)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        KeysEvents keysEvents = new KeysEvents(mozillaCanvas, 9, modifiers, keyCode, keyChar);
        lastKeyCode = keyCode;
        keysEvents.start();
    }
    
    /**
     * Safari key downs do not update lastKeyCode.
     */
    public static final void onKeyDownSafari(int browserId, int modifiers, int keyCode, char keyChar)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        new KeysEvents(sbcOSXCanvas, 9, modifiers, keyCode, keyChar).start();
    }
    
    public static final void onKeyUp(int browserId, int modifiers, int keyCode, char keyChar)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        new KeysEvents(mozillaCanvas, 8, modifiers, keyCode, keyChar).start();
    }
    
    /**
     * Safari key up also starts a key press (type 7) after the key up; each runs on its own
     * thread, so their delivery order is not fixed.
     */
    public static final void onKeyUpSafari(int browserId, int modifiers, int keyCode, char keyChar)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        new KeysEvents(sbcOSXCanvas, 8, modifiers, keyCode, keyChar).start();
        new KeysEvents(sbcOSXCanvas, 7, modifiers, keyCode, keyChar).start();
    }
    
    public static final void onKeyPress(int browserId, int modifiers, int keyCode, char keyChar)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        // a key press without a key code reuses the one from the last key down
        new KeysEvents(mozillaCanvas, 7, modifiers, (keyCode == 0) ? lastKeyCode : keyCode, keyChar).start();
    }
     
    /**
     * checked 0 sends kind 1 (unchecked) and returns, any other value sends kind 0 (checked); with
     * controlFlag set, 0 sends both events.
     */
    public static final void onCheckBoxChange(int browserId, int checked, int elementPointer)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
        if (checked == 0) {
            new DOMEventRunnable(mozillaCanvas, 1, element).start();
            if (!controlFlag) return;
        }
        new DOMEventRunnable(mozillaCanvas, 0, element).start();
    }
    
    /**
     * Radio, button and text callbacks map to kinds 2, 4 and 3 of DOMEventRunnable.
     */
    public static final void onRadioSelected(int browserId, int elementPointer)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
        
        Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
        new DOMEventRunnable(mozillaCanvas,2,element).start(); 
    }
    
    public static final void onButtonClicked(int browserId, int elementPointer)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
            
        Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
        new DOMEventRunnable(mozillaCanvas,4,element).start();
    }
    
    public static final void onInputTextChanged(int browserId, int elementPointer)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;
            
        Element element = new Element(elementPointer, mozillaCanvas, mozillaCanvas.domContext);
        new DOMEventRunnable(mozillaCanvas,3,element).start();
    }
    
    public static void showThreadInJava()
    {
    }
    
    /**
     * theObj must be a ResultHolder; any other type makes the cast throw ClassCastException.
     */
    public static void setResult(Object theObj, Object object)
    {
        ResultHolder currentCallbackResults = (ResultHolder)theObj;
        currentCallbackResults.set(object);
    }
    
    /**
     * Boxes the int into an Integer before storing it.
     */
    public static void setIntResult(Object theObj, int results)
    {
        ResultHolder currentCallbackResults = (ResultHolder)theObj;
        currentCallbackResults.set(new Integer(results));
    }
    
    /**
     * The ScrollBarInfo constructor takes these values in the order result4, result6, result2,
     * result3, result5, result1.
     */
    public static void setSBIResult(Object holder, int result1, int result2, int result3, int result4, int result5, int result6)
    {
        ResultHolder currentCallbackResults = (ResultHolder)holder;
        currentCallbackResults.set(new ScrollBarInfo(result4, result6, result2, result3, result5, result1));
    }
     
    /**
     * Expects the id of a registered Mozilla canvas, since the canvas is used without a null
     * check; the Document shares that canvas's control queue.
     */
    public static void setDocResult(Object holder, int result, int browserId)
    {             
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);            
        Document doc = new Document(result, mozillaCanvas.domContext, mozillaCanvas);
        
        ResultHolder currentCallbackResults = (ResultHolder)holder;
        currentCallbackResults.set(doc);
    }
    
    /**
     * Same as setDocResult for a Safari canvas.
     */
    public static void setDocResultSafari(Object holder, int result, int browserId)
    {                    
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);            
        Document doc = new Document(result, sbcOSXCanvas.domContext, sbcOSXCanvas);
                
        ResultHolder currentCallbackResults = (ResultHolder) holder;
        currentCallbackResults.set(doc);
    }
    
    /**
     * When controlFlag is clear, the loop stops once i reaches length: for length 2 it wraps
     * results[0] and results[1], then at i 2 stores the collection and returns.
     */
    public static void setElementCollectionResult(Object holder, int[] results, int length, int browserId)
    {
                       
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId); 
                                        
        Element[] elements = new Element[length];
        
        // builds the elements from the array of element checksums
        boolean checkBound = !controlFlag;
        for (int i = 0; ; i++) 
        {
            if (checkBound && i >= length)
            {
                ElementCollection doc = new ElementCollection(elements);
                ResultHolder currentCallbackResults = (ResultHolder) holder;
                currentCallbackResults.set(doc);

                return;
            }
            checkBound = true;
            elements[i] = new Element(results[i], receptacleCanvas, receptacleCanvas.domContext);
        }
    }
     
    public static void setDocumentCollectionResult(Object holder, int[] results, int length, int browserId)
    {
        // Reads the static flag into a local of the same name that shadows it for the rest of the
        // method.
        boolean controlFlag = NativeMozillaLibrary.controlFlag;
        Document[] documents;
        
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId); 
               
        // With controlFlag clear, a single result of 0 means no documents: length 1 with results
        // {0} stores an empty array, while length 1 with results {7} stores one Document.
        if ((length == 1) && (results[0] == 0))
        {
            documents = new Document[0];
            if (controlFlag)
                documents = new Document[length];
        }
        else
            documents = new Document[length];
            
        // The loop's bound is documents.length, not length, so an empty array is stored at once.
        boolean checkBound = !controlFlag;
        for (int i = 0; ; i++)
        {
            if (checkBound && i >= documents.length)
            {
                ResultHolder currentCallbackResults = (ResultHolder) holder;
                currentCallbackResults.set(documents);
                return;
            }
            checkBound = true;
           
            documents[i] = new Document(results[i], receptacleCanvas.domContext, receptacleCanvas);
        }
    }
     
     /**
      * Safari version of setDocumentCollectionResult with the same empty-result rule.
      */
     public static void setDocumentCollectionResultSafari(Object holder, int[] results, int length, int browserId)
     {
         boolean controlFlag = NativeMozillaLibrary.controlFlag;
         Document[] documents;
         
         SafariBrowserCanvas receptacleCanvas = findSafariCanvas(browserId); 
                
         if ((length == 1) && (results[0] == 0)) 
         {
             documents = new Document[0];
             if (controlFlag)
                 documents = new Document[length];
         }
         else
             documents = new Document[length];
             
         boolean checkBound = !controlFlag;
         for (int i = 0; ; i++)
         {
             if (checkBound && i >= documents.length)
             {
                 ResultHolder currentCallbackResults = (ResultHolder) holder;
                 currentCallbackResults.set(documents);
                 return;
             }
             checkBound = true;
            
             documents[i] = new Document(results[i], receptacleCanvas.domContext, receptacleCanvas);
         }
     }
     
    /**
     * Safari version of setElementCollectionResult; each Element is bound to the Safari canvas.
     */
    public static void setElementCollectionResultSafari(Object holder, int[] results, int length, int browserId)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId); 
                                                    
        Element[] elements = new Element[length];         
        
        // builds the elements from the array of element checksums
        boolean checkBound = !controlFlag;
        for (int i = 0; ; i++) 
        {
            if (checkBound && i >= length)
            {
                ElementCollection doc = new ElementCollection(elements);
                ResultHolder currentCallbackResults = (ResultHolder) holder;
                currentCallbackResults.set(doc);

                return;
            }
            checkBound = true;
            elements[i] = new Element(results[i], sbcOSXCanvas, sbcOSXCanvas.domContext);
        }
    }
     
    /**
     * A result of 0 stores null instead of an Element.
     */
    public static void setElementResult(Object holder, int result, int browserId)
    {
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId);      
        Element element = null; 
        
        if (result != 0)
            element = new Element(result, receptacleCanvas, receptacleCanvas.domContext);
                    
        ResultHolder currentCallbackResults = (ResultHolder)holder;
        currentCallbackResults.set(element);
    }
    
    /**
     * Unlike the Mozilla version, a result of 0 is still wrapped in an Element.
     */
    public static void setElementResultSafari(Object holder, int result, int browserId)
    {        
        SafariBrowserCanvas receptacleCanvas = findSafariCanvas(browserId);      
        Element element = null;         
        
        element = new Element(result, receptacleCanvas, receptacleCanvas.domContext);
        
        ResultHolder currentCallbackResults = (ResultHolder)holder;
        currentCallbackResults.set(element);
    }
     
    /**
     * A result of 0 stores null instead of a Range.
     */
    public static void setMozillaRangeResult(Object holder, int result, int browserId)
    {
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId);      
        Range range = null;
        if (result != 0)
            range = new Range(result, receptacleCanvas, receptacleCanvas.domContext);
        
        ResultHolder currentCallbackResults = (ResultHolder)holder;
        currentCallbackResults.set(range);
    }
    
    public static void setRangeResultSafari(Object holder, int result, int browserId)
    {
        SafariBrowserCanvas receptacleCanvas = findSafariCanvas(browserId);      
        
        ResultHolder currentCallbackResults = (ResultHolder)holder;
        currentCallbackResults.set(null); 
    }
    
    public static void showRegBox(int result)
    {
        showRegifUnreg(result);
    }
    
    /**
     * The Safari callback's fourth argument becomes the referral and its third the post data.
     */
    public static void onBeforeNavigateSafari(int browserId, String url, String target, String a, String b)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;

        new BeforeNavigateRunnable(sbcOSXCanvas, url, target, b, a).start();
    }

    public static void onTitleChangeSafari(int browserId, String b)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;

        new TitleChangeRunnable(sbcOSXCanvas, b).start();
    }
    
    public static void onURLChangeSafari(int browserId, String b)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;

        new URLChangeRunnable(sbcOSXCanvas, b).start();
    }
    
    /**
     * SafariPopupRunnable is started on its own thread, with no canvas lookup.
     */
    public static void onNewSafariWindow(int a, int b, int c, int d)
    {
        new SafariPopupRunnable(a, b, c, d).start();
    }
    
    /**
     * Same listener test as onNewWindowNew, but the library's own popup is started on a new thread
     * while the listener event still runs on this one.
     */
    public static void onNewSafariWindowNew(int a, int b, int c, int d, int browserId)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;         
                
        if (sbcOSXCanvas.listeners.noListeners())
        {
            new SafariPopupRunnable(a, b, c, d).start();
            if (!controlFlag)
                return;
        }
        new NewWindowRunnable(sbcOSXCanvas, a, b, c, d, true).propogate();
    }
    
    public static void onDocumentLoadSafari(int browserId)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        new DocumentLoadRunnable(sbcOSXCanvas).start();
    }
    
    public static void onDocumentStopSafari(int browserId)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        new DocumentStopRunnable(sbcOSXCanvas).start();
    }
    
    /**
     * Cancelled navigation is a Safari-only callback and runs on its own thread.
     */
    public static void onNavigationCancelledSafari(int browserId)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        new NavigationCanceledRunnable(sbcOSXCanvas).start();
    }
            
    public static void onNetworkErrorSafari(int browserId, int b)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        new NetworkErrorRunnable(sbcOSXCanvas, b).start();
    }
    
    /**
     * Returns 1 to let the load go on and 2 to block it; an unknown canvas, or a URL equal
     * ignoring case to the decryptString value, gets 1 without asking the listeners.
     */
    public static int onLoadIntercept(int browserId, String b)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);        
        if (mozillaCanvas == null)
            return 1;

            
        if (b != null && b.equalsIgnoreCase(decryptString("")))
        {
            return 1;
        }        
        BrowserEvent be = new BrowserEvent(mozillaCanvas);
        
        be.setURL(b);
        // The listeners run on this thread, so the native side waits for their answer.
        boolean result = mozillaCanvas.fireLoadIntercept(be);

        if (result)
            return 2;
        return 1;
    }    
    
    public static int onLoadInterceptSafari(int browserId, String b)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return 1;

        if (b != null && b.equalsIgnoreCase(decryptString("")))
        {
            return 1;  
        }
        // An Integer result of 1 from OnBlockLoad means the load is blocked, which maps to 2 as in
        // the Mozilla version.
        OnBlockLoad onBlockLoad = new OnBlockLoad(sbcOSXCanvas, b);
        onBlockLoad.start();
        boolean result = ((Integer) onBlockLoad.getResult()).intValue() == 1;


        if (result)
            return 2;
        return 1;
    }
        
    public static void onScrollChange(int browserId, int b, long c, long d)
    {
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);        
        if (mozillaCanvas == null)
            return;
    
        // The event is dropped when the canvas has no Document matching pointer b.
        Document pointer = mozillaCanvas.findDocumentByPointer(b);
        if (pointer == null)
            return;     

        new ScrollChangeRunnable(mozillaCanvas, pointer, c, d).start();
    }
    
    /**
    * This method creates a new instance of the BufferedImage class.
    * This is an internal method intended to be called from native code
    * and will not really be useful for anyone else. It is public because
    * it has to be accessible from native code.
    */
    public static final BufferedImage createBufferedImage(int width, int height, int type)
    {
        // type is a BufferedImage type constant; a width or height of 0 or less makes the
        // constructor throw IllegalArgumentException.
        return new BufferedImage(width, height, type);
    }
    
    public static void onProtocolOpen(int browserId, String b, int c, int d, int e)
    {
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId);      
        if (receptacleCanvas == null)
            return;
    
        // The request data goes to a ProtocolOpenThread started on its own thread.
        new ProtocolOpenThread(receptacleCanvas, b, c, d, e).start();
    }

    public static final String onHttpHeaders(int browserId, String b, String c)
    {
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId);
        if (receptacleCanvas == null)
            return null;
        
        // Listeners may edit the MutableRequestHeaders built from c; null goes back when c is null
        // or the text is unchanged, otherwise getChanged's result.
        NetworkEvent e = new NetworkEvent(receptacleCanvas, new MutableRequestHeaders(c));
        e.setURL(b);
        
        receptacleCanvas.fireHttpHeaders(e);
        
        if (c != null && !c.equals(e.getMutableRequestHeaders().toString()))
            return e.getMutableRequestHeaders().getChanged();
        else
            return null;
    }

    /**
     * Returns null for an unknown browser id, so the caller must handle a missing event.
     */
    public static final PromptEvent createPromptEvent(int browserId,int a, String b,String c)
    {
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId);
        if (receptacleCanvas == null)
            return null;
        
        return new PromptEvent(receptacleCanvas, a, b, c);
    }

    /**
     * false for an unknown id; otherwise the prompt listeners' block flag.
     */
    public static final boolean onPromptDialog(int browserId,PromptEvent e)
    {
        MozillaBrowserCanvasOSX receptacleCanvas = findMozillaCanvas(browserId);
        if (receptacleCanvas == null)
            return false;
        
        return receptacleCanvas.promptOnPromptDialogPropogator(e);
    }

    /**
     * Acts only when the canvas is in a window whose focus owner is a Swing JComponent. It finds
     * two classes and a declared method by name through reflection, caching the classes in static
     * fields, and invokes the method with the canvas as argument, swallowing any Exception. It
     * then dispatches a FOCUS_GAINED event to the canvas with the old owner as opposite, followed
     * by a FOCUS_LOST event whose source is the old owner.
     */
    public static final void onRequestFocusSafari(int browserId)
    {
        SafariBrowserCanvas sbcOSXCanvas = findSafariCanvas(browserId);
        if (sbcOSXCanvas == null)
            return;
        
        Window window = SwingUtilities.windowForComponent(sbcOSXCanvas);

        if (window != null)
        {
            Component focusOwner = window.getFocusOwner(); 
                           
            if (focusOwner instanceof JComponent)
            {                
                JComponent owner = (JComponent)focusOwner;
                        
                try
                {
                    Class[] type = new Class[1];
                    Class clazz = focusParameterClass;
                    if (clazz == null)
                    {
                        try
                        {
                            clazz = Class.forName(decryptString(""));
                        }
                        catch (ClassNotFoundException ex)
                        {
                        // A missing class becomes NoClassDefFoundError, which the catch of
                        // Exception below does not catch, so it reaches the native caller.
                        throw new NoClassDefFoundError(ex.getMessage());
                        }
                        focusParameterClass = clazz;
                    }
                    type[0] = clazz;
    
                    Class clazz2 = focusTargetClass;
                    if (clazz2 == null)
                    {
                        try
                        {
                            clazz2 = Class.forName(decryptString(""));
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError(ex.getMessage());
                        }
                        focusTargetClass = clazz2;
                    }
                    Method method = clazz2.getDeclaredMethod(decryptString(""),type);
                    
                    method.setAccessible(true);
    
                    Object[] args = new Object[1];
                    args[0] = sbcOSXCanvas;
    
                    if (focusTargetClass == null)
                    {
                        try
                        {
                            clazz2 = Class.forName(decryptString(""));
                        }
                        catch (ClassNotFoundException ex)
                        {
                        throw new NoClassDefFoundError(ex.getMessage());
                        }
                        focusTargetClass = clazz2;
                    }
                    method.invoke(clazz2, args);
                }
                catch (Exception ex2)
                {
                }
                
                // The FOCUS_LOST event is built first but sent after the FOCUS_GAINED one, so the
                // canvas sees the gain first.
                FocusEvent focusEvent = new FocusEvent(owner, FocusEvent.FOCUS_LOST, false, sbcOSXCanvas);
                // generate the restore focus event
                sbcOSXCanvas.dispatchEvent(new FocusEvent(sbcOSXCanvas, FocusEvent.FOCUS_GAINED, false, owner));                
                // generate fake old focus event
                sbcOSXCanvas.dispatchEvent(focusEvent);                     
            }
        }
    }
    
    /**
     * Same sequence as onRequestFocusSafari for a Mozilla canvas; the Mozilla onMouseDown
     * callbacks call it before each mouse-down event.
     */
    public static final void onRequestFocusMozilla(int browserId)
    {        
        MozillaBrowserCanvasOSX mozillaCanvas = findMozillaCanvas(browserId);
        if (mozillaCanvas == null)
            return;

        Window window = SwingUtilities.windowForComponent(mozillaCanvas);
        if (window != null)
        {
            Component focusOwner = window.getFocusOwner();
            if (focusOwner instanceof JComponent)
            {
                JComponent owner = (JComponent)focusOwner;
                        
                try
                {
                    Class[] type = new Class[1];
                    Class clazz = focusParameterClass;
                    if (clazz == null)
                    {
                        try
                        {
                            clazz = Class.forName(decryptString("")); 
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError(ex.getMessage());
                        }
                        focusParameterClass = clazz;
                    }
            
                    type[0] = clazz;
                    Class clazz2 = focusTargetClass;
                    if (clazz2 == null)
                    {
                        try
                        {
                            clazz2 = Class.forName(decryptString(""));
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError(ex.getMessage());
                        }
                        focusTargetClass = clazz2;
                    }
                    Method method = clazz2.getDeclaredMethod(decryptString(""),type);
                    method.setAccessible(true);
            
                    Object[] args = new Object[1];
                    args[0] = mozillaCanvas;
                    if (focusTargetClass == null)
                    {
                        try
                        {
                            clazz2 = Class.forName(decryptString(""));
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError(ex.getMessage());
                        }
                        focusTargetClass = clazz2;
                    }
                    method.invoke(clazz2, args);
                }
                catch (Exception ex2)
                {
                }

                FocusEvent focusEvent = new FocusEvent(owner, FocusEvent.FOCUS_LOST, false, mozillaCanvas);
                // generate the restore event
                mozillaCanvas.dispatchEvent(new FocusEvent(mozillaCanvas, FocusEvent.FOCUS_GAINED, false, owner));                
                // generate fake old focus event
                mozillaCanvas.dispatchEvent(focusEvent);                          
            }
        }
    }
    
    // will decrypt the encoded strings
    private static String decryptString(String s)
    {
        // Works on a copy of the chars, so the argument string is left as it is.
        char[] charArray = s.toCharArray();
        for(int i=0, n=charArray.length; i < n; i++)
        {
            // The key is chosen by position modulo 5, so positions 0, 5 and 10 share a key; since
            // XOR undoes itself, applying this method twice gives back the input.
            int index = i % 5;
            switch(index)
            {
                case 0: charArray[i] = (char) (charArray[i] ^ 0x11);
                    break;
                case 1: charArray[i] = (char) (charArray[i] ^ 0x26);
                    break;
                case 2: charArray[i] = (char) (charArray[i] ^ 0x7B);
                    break;
                case 3: charArray[i] = (char) (charArray[i] ^ 0x60);
                    break;
                case 4: charArray[i] = (char) (charArray[i] ^ 0x6D);
                    break;
            }
        }
        return new String(charArray);
    }
}
