package qnext.external.services.jukebox.common.media.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Property;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.NodeRegistry;
import qnext.external.services.common.data.treemodel.TreeEntry;
import qnext.external.services.common.data.skin.NodeViewer;
import qnext.external.services.common.data.skin.SkinPanelBuilder;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.media.Chunk;
import qnext.external.services.jukebox.common.media.ChunkContainer;
import qnext.services.api.SkinAPI;

/**
 * ChunkDumpPanel is a skin panel for single chunks and
 * ChunkContainer nodes. Supports chunk data dump.
 */
public class ChunkDumpPanel implements SkinPanelBuilder, PropertyHolder {

	/**
	 * The class objects come from throwaway instances with null entries, so those constructors run
	 * when this class initializes.
	 */
	private static final Class nodeClass =  (new ChunkContainer(new TreeEntry(null, null, null, null))).getClass();
	private static final Class chunkClass =  (new Chunk(new TreeEntry(null, null, null, null))).getClass();

	// static init, registers the panel for chunk and chunk container nodes
	static {
		// Registration happens only once this class is loaded. Each node type gets its own panel
		// instance.
		NodeViewer.registerRenderer(chunkClass, new ChunkDumpPanel());
		NodeViewer.registerRenderer(nodeClass, new ChunkDumpPanel());
	}

	// default constructor
	public ChunkDumpPanel() {
		dumpButton.setBounds(0, 0, 100, 20);
		dumpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dumpData();
			}
		});
		// openDumpFile joins the directory and file name with a backslash, so the default and the
		// built paths assume Windows separators.
		textField = new JTextField("C:\\");
		textField.setBounds(0, 30, 100, 20);
	}

	public void buildPanel(SkinAPI skinAPI,
	                       DataTreeNode currentNode,
	                       NodeRegistry nodeSet,
	                       JPanel panel) {
		this.nodeSet = nodeSet;
		initPanel(skinAPI, currentNode, panel);
	}

	// SkinPanelBuilder
	public void initPanel(SkinAPI skinAPI,
	                      DataTreeNode currentNode,
	                      JPanel panel) {
		this.currentNode = currentNode;

		// The dump controls are added only for chunk or chunk container nodes.
		if (currentNode instanceof Chunk || currentNode instanceof ChunkContainer)
			addControls(panel);
	}

	// PropertyHolder
	public Property getProperty() {
		Property property = new Property();
		if (currentNode instanceof ChunkContainer)
			property.update(
					"QualityLevel",
					((ChunkContainer) currentNode).
							getQuality().
							getLabel());
		if (currentNode instanceof Chunk) {
			Chunk c = (Chunk) currentNode;
			property.update("EstEndTime", c.getEstimatedEndTime());
			property.update("RealEndTime", c.getChunkId());
		}
		return property;
	}

	// PropertyHolder
	public void setProperty(Property property) {
	}

	//! A button to dump chunk data
	private final JButton dumpButton = new JButton("Dump data");

	//! A text field with the directory to dump chunks into
	private final JTextField textField;

	//! The active node in the panel
	private DataTreeNode currentNode;

	//! node registry used to look up the chunks of a container
	private NodeRegistry nodeSet;

	/**
	 * Adds the active controls to an object panel
	 *
	 * @param panel the KJB object panel
	 */
	private void addControls(JPanel panel) {
		panel.add(dumpButton);
		panel.add(textField);
	}

	/**
	 * Dumps the active chunk, or the chunks of the active chunk container
	 * node, to the attached directory
	 */
	private void dumpData() {
		// With no node selected, the button does nothing.
		if (null == currentNode)
			return;
		if (currentNode instanceof Chunk)
			dumpChunk((Chunk) currentNode);
		if (currentNode instanceof ChunkContainer) {
			ChunkContainer chunkContainer = (ChunkContainer) currentNode;
			NodeContainer.ChildList list = chunkContainer.getChildren();
			if (null != nodeSet) {
				RandomAccessFile notFoundChunkFile = openDumpFile("NotFoundChunks.txt");
				RandomAccessFile contentFile = openDumpFile("ChunkContainerInfo.txt");
				// Both files must open. Otherwise, whichever one did open is closed and the dump
				// stops.
				if (null == notFoundChunkFile || null == contentFile) {
					// the dump location is not usable, the cause is already logged
					try {
						if (null != notFoundChunkFile)
							notFoundChunkFile.close();
						if (null != contentFile)
							contentFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					// writeUTF puts a two-byte length before each string, so these files are not
					// plain text.
					contentFile.writeUTF("ChunkContainer contents for " + chunkContainer.getDuid().toString());
					writeLineEnd(contentFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Children missing from the registry are recorded in both files. Found chunks are
				// also listed in the content file.
				for (int i = 0; i < list.size(); i++) {
					Duid duid = list.getIdAt(i);
					// This assumes every child id of a container resolves to a Chunk; any other
					// node type throws ClassCastException.
					Chunk chunk = (Chunk) nodeSet.findNode(duid);
					if (null != chunk) {
						dumpChunk(chunk);
						// write information about dumped chunk
						try {
							contentFile.writeUTF("Chunk duid " + duid.toString());
							writeLineEnd(contentFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						try {
							notFoundChunkFile.writeUTF("Not found chunk with duid " + duid.toString());
							writeLineEnd(notFoundChunkFile);
							contentFile.writeUTF("Not found chunk with duid " + duid.toString());
							writeLineEnd(contentFile);
						} catch (IOException e) {
							DebugLog.log(
									"KJBNodeViewer::onDumpData error during write not found chunk", DebugLog.ErrorLevel.DEBUG, false);
						}
					}
				}
				try {
					notFoundChunkFile.close();
					contentFile.close();
				} catch (IOException e) {
					DebugLog.log(
							"KJBNodeViewer::dumpChunk error when RandomAccessFile is closed : " + e.getMessage(), DebugLog.ErrorLevel.DEBUG, false);
				}
			} else {
				DebugLog.log(
						"KJBNodeViewer::onDumpData nodeSet is not init!", DebugLog.ErrorLevel.DEBUG, false);
			}
		}
	}

	private void writeLineEnd(RandomAccessFile contentFile) {
		try {
			// Each entry ends with CR LF.
			contentFile.write(13);
			contentFile.write(10);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dumps chunk specified by parameter into attached directory
	 *
	 * @param chunk specified chunk
	 */
	private void dumpChunk(Chunk chunk) {
		if (null != chunk) {
			byte[] data = chunk.getData();
			// Each chunk goes to a file named after its duid, so dumping the same chunk again
			// reuses that file.
			RandomAccessFile randomAccessFile = openDumpFile(chunk.getDuid().toString());
			if (null != randomAccessFile) {
				try {
					randomAccessFile.write(data);
				} catch (IOException e) {
					DebugLog.log(
							"KJBNodeViewer::dumpChunk error during dumping: " + e.getMessage(), DebugLog.ErrorLevel.DEBUG, false);
				} finally {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						DebugLog.log(
								"KJBNodeViewer::dumpChunk error when RandomAccessFile is closed : " + e.getMessage(), DebugLog.ErrorLevel.DEBUG, false);
					}
				}
			}
		} else {
			DebugLog.log("KJBNodeViewer::dumpChunk chunk is null", DebugLog.ErrorLevel.DEBUG, false);
		}
	}

	/**
	 * Validate current path in text field and create RandomAccessFile for specified fileName
	 *
	 * @param fileName      name of created file
	 * @return RandomAccessFile created object or null if the location or the file is invalid
	 */
	private RandomAccessFile openDumpFile(String fileName) {
		RandomAccessFile randomAccessFile = null;
		String text = textField.getText().intern();
		File dir = new File(text);
		// Returns null when the text is not an existing directory, so every caller must check for
		// null.
		if (dir.exists() && dir.isDirectory()) {
			String path = dir.getAbsolutePath() + "\\" + fileName;
			try {
				// Mode "rw" creates the file if needed. An existing file is truncated before it is
				// written.
				randomAccessFile = new RandomAccessFile(path, "rw");
				randomAccessFile.setLength(0);
			} catch (FileNotFoundException e) {
				DebugLog.log("KJBNodeViewer::initFile dump file is not valid: " + path, DebugLog.ErrorLevel.DEBUG, false);
			} catch (IOException e) {
				DebugLog.log("KJBNodeViewer::initFile dump file could not be truncated: " + path, DebugLog.ErrorLevel.DEBUG, false);
			}
		} else {
			DebugLog.log("KJBNodeViewer::initFile location is not valid: " + text, DebugLog.ErrorLevel.DEBUG, false);
		}
		return randomAccessFile;
	}

}
