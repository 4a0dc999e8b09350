package qnext.external.services.sphoto.sharer.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.FetchRequest;
import qnext.external.services.common.data.interf.FilterSink;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.DataNode;
import qnext.external.services.common.data.send.PreprocessTask;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.lib.framework.filter.holder.ValueHolder;
import qnext.external.services.sphoto.PhotoService;
import qnext.external.services.sphoto.common.tiles.ImageRectBase;
import qnext.services.api.BaseAPI;

/**
 * Preprocesses the shared albums of a photo zone while the program is idle. The analysing stage
 * fetches the albums it is given and counts their children; the processing stage fetches every
 * album, image and tile below them from the service's node set, so that the images' tiles are
 * built and cached before a client asks for them. The words among the images' properties (their
 * type, encoding and metadata; names and numbers aside) become the zone's search text, cached
 * under the analysis key.
 */
public class AnalysisSender extends PreprocessTask
{
	private final PhotoService photoService;

	private SendNodeSet nodeSet;

	private Duid analysisKey;

	/** The texts of the analysed images, each once. */
	private Set searchTexts = new LinkedHashSet();

	/** True while step runs; a node that arrives meanwhile lets step go on instead of nesting it. */
	private boolean stepping;

	private boolean resume;

	private final FilterSink nodeSink = new FilterSink()
	{
		public void receive(ValueHolder value)
		{
			onNode((DataNode) value.getValue());
		}
	};

	public AnalysisSender(PhotoService service)
	{
		this.photoService = service;
	}

	/** The api whose events tell whether the program is idle. */
	public static void initialize(BaseAPI api)
	{
		addApi(api);
	}

	public static void register(AnalysisSender task)
	{
		addPreprocess(task);
	}

	public static void unregister(AnalysisSender task)
	{
		removePreprocess(task);
	}

	public static void shutdown(BaseAPI api)
	{
		removeApi(api);
	}

	/** The key under which the search text of the zone is cached. */
	public void setAnalysisKey(Duid key)
	{
		analysisKey = key;
	}

	/** The albums to preprocess; the walk starts over with them. */
	public void setAlbumIds(List albumIds)
	{
		searchTexts = new LinkedHashSet();
		start((Collection) albumIds);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// getSendNodeSet builds the node set if the service has freed it
		nodeSet = photoService.getSendNodeSet();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// the node set is unused now, unless a client holds it
		photoService.freeResources();
	}

	@Override
	protected void complete()
	{
		super.complete();
		StringBuffer text = new StringBuffer();
		for (Iterator it = searchTexts.iterator(); it.hasNext();)
		{
			text.append(it.next()).append("\n");
		}
		ZoneSearchCache.writeToCache(analysisKey.toString(), getActiveApi(), text.toString());
	}

	@Override
	protected void step()
	{
		stepping = true;
		try
		{
			do
			{
				resume = false;
				super.step();
			}
			while (true == resume);
		}
		finally
		{
			stepping = false;
		}
	}

	/** Subscribes to the node in the node set, or ends the subscription. */
	@Override
	protected void updateNode(Duid duid, boolean active)
	{
		if (true == active)
		{
			pendingNodes.add(duid);
			activeNodes.add(duid);
		}
		else
		{
			pendingNodes.remove(duid);
			activeNodes.remove(duid);
		}
		nodeSet.dispatchEvent(new FetchRequest(duid, nodeSink, active));
	}

	/** Takes the node that the walk waits for and goes on with the next one. */
	private void onNode(DataNode node)
	{
		synchronized (this)
		{
			Duid duid = node.getDuid();
			if (false == duid.equals(currentNode))
			{
				return;
			}
			currentNode = null;
			updateNode(duid, false);
			analyse(node);
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if (true == stepping)
			{
				resume = true;
			}
			else
			{
				step();
			}
		}
	}

	private void analyse(DataNode node)
	{
		if (node instanceof ImageRectBase)
		{
			processedCount++;
			logStatus();
			appendSearchText((ImageRectBase) node);
		}
		if (false == node instanceof NodeContainer)
		{
			return;
		}
		NodeContainer.ChildList children = ((NodeContainer) node).getChildren();
		int size = children.size();
		if (STAGE_ANALYSING == stage)
		{
			processingTotal += size;
			analysedCount++;
			logStatus();
			return;
		}
		// added in reverse, each in front of the queue: the children come next, in their order
		for (int i = size - 1; 0 <= i; i--)
		{
			addNodeFirst(children.getNode(i));
		}
	}

	private void appendSearchText(ImageRectBase image)
	{
		for (Iterator it = image.getProperties().entries(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			// the names are listed by the zone's search data itself, and numbers are no search words
			if ((false == "Name".equals(entry.getKey())) && (false == isNumber(String.valueOf(entry.getValue()))))
			{
				searchTexts.add(entry.getValue());
			}
		}
	}

	private static boolean isNumber(String text)
	{
		try
		{
			Double.parseDouble(text);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
