package qnext.external.services.qnextmypc.wwwroot.applet.data;

/**
 *  State table of the control panel.
 */
public class ViewState
{

	public static final int ROW_COUNT 		= 0x04;

	public static final int INT_STATE 		= 0x01;
	public static final int ZERO_STATE		= 0x00;
	public static final int CHAR_STATE		= 0x01;

	public static final int COLUMN_ZERO		= 0x00;
	public static final int VOID_STATE		= 0x01;

	// Key code sequences of the four states
	static final int[] FIRST_SEQUENCE = {16, 7, -240, -239, -232, -224, -223};

	static final int[] SECOND_SEQUENCE = {16, 7, -240, -239, -232, -224, -223};

	static final int[] THIRD_SEQUENCE = {7, 16, -251, -28, -240, -239, -232, -224, -223};

	static final int[] FOURTH_SEQUENCE = {7, 16, -251, -26, -240, -239, -232, -224, -223};

	/**
	 * Pairs a key code sequence with a stage value.
	 */
	public static class StateEntry
	{
		int sequence[];
		int stage;
		public StateEntry(int seqParam[],int stageParam)
		{
			sequence = seqParam;
			stage = stageParam;
		}
	}

	/**
	 * STATE_FIRST and STATE_SECOND hold equal sequences but different stages, so moving between
	 * them sets only stageChanged.
	 */
	static final StateEntry STATE_FIRST = new StateEntry(FIRST_SEQUENCE,1);
	static final StateEntry STATE_SECOND = new StateEntry(SECOND_SEQUENCE,4);
	static final StateEntry STATE_THIRD = new StateEntry(THIRD_SEQUENCE,4);
	static final StateEntry STATE_FOURTH = new StateEntry(FOURTH_SEQUENCE,4);

	/**
	 * The state entries, indexed by row and column.
	 */
	private StateEntry transitions[][]	= {	{STATE_FIRST,STATE_SECOND},
											{STATE_THIRD,STATE_FOURTH} };

	/**
	 * The current state entry.
	 */
	public StateEntry current = null;
	public StateEntry pending = null;

	public boolean dirty;
	public boolean enabled
					= false;
	public boolean visible
					= false;
	public boolean locked
					= false;
	int depth;
	public boolean ready;
	/**
	 * This points to the current row in the mapping array.
	 */
	public int row 			= 0;

	/**
	 * This points to the current column in the mapping array.
	 */
	public int column 		= 0;
	/**
	 * This property indicates whether the stage has changed.
	 */
	public boolean stageChanged;
	/**
	 * This property indicates whether the macro sequence has changed between
	 * the old state and the new state.
	 */
	public boolean sequenceChanged;

	/**
	 * Constructs the control panel state machine in the default state.
	 */
	public ViewState()
	{
		// current must be set first, because locateCurrent finds the row and column by identity
		// (==). Here that gives row 0, column 0.
		current = STATE_FIRST;
		locateCurrent();
		ready = false;
		// The flags stay set after a move until resetChanges is called again.
		resetChanges();
	}

	/**
	 * This internal method is used to compare two arrays for equality over int elements
	 * in the array.
	 */
	boolean equalSequences(int a[],int b[])
	{
		// Arrays of different lengths count as unequal without their elements being read.
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	public void resetChanges()
	{
		stageChanged = false;
		sequenceChanged = false;
	}

	public boolean isSequenceChanged()
	{
		return sequenceChanged;
	}

	public boolean isStageChanged()
	{
		return stageChanged;
	}

	public void setRow(int newRow)
	{
		// An index outside 0..1 throws ArrayIndexOutOfBoundsException before any field changes.
		if (newRow != row)
		{
			// This compares against current before current is reassigned below. For example, going
			// from row 0 to row 1 in column 0 moves from a 7-code sequence at stage 1 to a 9-code
			// one at stage 4, which sets both flags.
			if (!equalSequences(transitions[newRow][column].sequence,current.sequence))
			{
				sequenceChanged = true;
			}

			if (transitions[newRow][column].stage != current.stage)
			{
				stageChanged = true;
			}
			this.row = newRow;
			current = transitions[row][column];
		}
	}

	void locateCurrent()
	{
		for (int i =0; i<transitions.length;i++)
		{
			StateEntry innerArray[] = transitions[i];
			for (int j = 0; j < innerArray.length; j++)
			{
				if (innerArray[j] == current)
				{
					row = i;
					column = j;
					break;
				}
			}
		}
	}

	public void setColumn(int newColumn)
	{
		if (newColumn != column)
		{
			// In row 1, going from column 0 to column 1 changes only the fourth code (-28 to -26),
			// with stage 4 on both sides, so only sequenceChanged is set.
			if (!equalSequences(transitions[row][newColumn].sequence,current.sequence))
			{
				sequenceChanged = true;
			}

			if (transitions[row][newColumn].stage != current.stage)
			{
				stageChanged = true;
			}
			column = newColumn;
			current = transitions[row][column];
		}
	}

	public int getStage()
	{
		return current.stage;
	}

	public int[] getSequence()
	{
		// This returns the shared static array itself, so writing into it changes the sequence for
		// every ViewState.
		return current.sequence;
	}


}
