package com.zalrelix.skin;

/**
 * How a tool icon passes from one state image to the next: the number of blended steps and the
 * milliseconds between them (0 steps: at once).
 */
public class Transition
{
	private int steps = 0;

	private int delay = 0;

	public Transition(int steps, int delay)
	{
		this.steps = steps;
		this.delay = delay;
	}

	public int getSteps()
	{
		return steps;
	}

	public int getDelay()
	{
		return delay;
	}
}
