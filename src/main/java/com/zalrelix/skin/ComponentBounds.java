package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Location and size of a component as four expressions, evaluated each time the window lays out.
 * An expression holds integers, + - * / and parentheses, and these operands (names ignore case):
 * parent.width and parent.height (the size of the parent component); tag{name}.x, .y, .width,
 * .height, .x2 and .y2 (the bounds of the component tagged name in the same window, x2 and y2 its
 * right and bottom; tag{this} is the component itself). Any other name goes to
 * ApplicationBridge.evaluateExpressionToken. A width or height of -1 means the preferred size.
 * For example "parent.width-(2*10)" in a parent 300 wide gives 280.
 */
public class ComponentBounds
{
	private String x = null;

	private String y = null;

	private String width = null;

	private String height = null;

	public String getX() { return x; }
	public void setX(String x) { this.x = x; }

	public String getY() { return y; }
	public void setY(String y) { this.y = y; }

	public String getWidth() { return width; }
	public void setWidth(String width) { this.width = width; }

	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }

	/**
	 * Take over the expressions of the given bounds
	 */
	public void copy(ComponentBounds bounds)
	{
		x = bounds.x;
		y = bounds.y;
		width = bounds.width;
		height = bounds.height;
	}

	/**
	 * Evaluate the bounds of the component of the given instance within its parent. An
	 * expression not set here is taken from the bounds of the instance's frame component, then
	 * defaults to 0 (x, y) or -1 (width, height: the preferred size). The size is evaluated
	 * first and given to the component, so that x and y may use tag{this}.width and .height.
	 */
	public Rectangle evaluate(Skin skin, InstanceQuery query)
	{
		JComponent c = query.getBaseComponent();
		ComponentBounds frame = query.getFrameComponent() == null ? null : query.getFrameComponent().getBounds();
		Dimension parentSize = c.getParent() == null ? new Dimension(0, 0) : c.getParent().getSize();
		Rectangle r = new Rectangle(0, 0,
				evaluateSafely(pick(width, frame == null ? null : frame.width, "-1"), skin, c, parentSize),
				evaluateSafely(pick(height, frame == null ? null : frame.height, "-1"), skin, c, parentSize));
		if (r.width == -1 || r.height == -1)
		{
			Dimension preferred = c.getPreferredSize();
			if (r.width == -1)
				r.width = preferred.width;
			if (r.height == -1)
				r.height = preferred.height;
		}
		c.setSize(r.width, r.height);
		r.x = evaluateSafely(pick(x, frame == null ? null : frame.x, "0"), skin, c, parentSize);
		r.y = evaluateSafely(pick(y, frame == null ? null : frame.y, "0"), skin, c, parentSize);
		return r;
	}

	private static String pick(String own, String frame, String fallback)
	{
		if (own != null)
			return own;
		return frame != null ? frame : fallback;
	}

	/**
	 * Evaluate, reporting an invalid expression and taking it as 0
	 */
	private static int evaluateSafely(String expression, Skin skin, JComponent component, Dimension parentSize)
	{
		try
		{
			return evaluate(expression, skin, component, parentSize);
		}
		catch (IllegalArgumentException e)
		{
			System.err.println("Skin expression error: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Evaluate one expression for a component within a parent of the given size; -1 stays -1
	 * @throws IllegalArgumentException if the expression is invalid or names an unknown operand
	 */
	public static int evaluate(String expression, Skin skin, JComponent component, Dimension parentSize)
	{
		Evaluator e = new Evaluator(expression, skin, component, parentSize);
		double value = e.expression();
		e.skipSpace();
		if (e.position < expression.length())
			throw new IllegalArgumentException("unexpected '" + expression.charAt(e.position) + "' in " + expression);
		int result = (int)Math.round(value);
		if (Skin.getDebugEval())
			System.out.println("Skin expression: " + expression + " = " + result);
		return result;
	}

	/**
	 * Recursive descent over expression := term {(+|-) term}, term := factor {(*|/) factor},
	 * factor := (+|-) factor | number | ( expression ) | operand
	 */
	private static class Evaluator
	{
		private String text;
		private int position = 0;
		private Skin skin;
		private JComponent component;
		private Dimension parentSize;

		Evaluator(String text, Skin skin, JComponent component, Dimension parentSize)
		{
			this.text = text;
			this.skin = skin;
			this.component = component;
			this.parentSize = parentSize;
		}

		void skipSpace()
		{
			while (position < text.length() && Character.isWhitespace(text.charAt(position)))
				position++;
		}

		boolean accept(char c)
		{
			skipSpace();
			if (position < text.length() && text.charAt(position) == c)
			{
				position++;
				return true;
			}
			return false;
		}

		double expression()
		{
			double value = term();
			while (true)
			{
				if (accept('+'))
					value += term();
				else if (accept('-'))
					value -= term();
				else
					return value;
			}
		}

		double term()
		{
			double value = factor();
			while (true)
			{
				if (accept('*'))
					value *= factor();
				else if (accept('/'))
					value /= factor();
				else
					return value;
			}
		}

		double factor()
		{
			if (accept('-'))
				return -factor();
			if (accept('+'))
				return factor();
			if (accept('('))
			{
				double value = expression();
				if (!accept(')'))
					throw new IllegalArgumentException("missing ')' in " + text);
				return value;
			}
			skipSpace();
			int start = position;
			if (position < text.length() && Character.isDigit(text.charAt(position)))
			{
				while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'))
					position++;
				return Double.parseDouble(text.substring(start, position));
			}
			while (position < text.length() && isNameChar(text.charAt(position)))
				position++;
			String name = text.substring(start, position);
			if (name.equalsIgnoreCase("tag") && accept('{'))
			{
				int end = text.indexOf('}', position);
				if (end < 0)
					throw new IllegalArgumentException("missing '}' in " + text);
				String tag = text.substring(position, end).trim();
				position = end + 1;
				if (!accept('.'))
					throw new IllegalArgumentException("missing tag property in " + text);
				start = position;
				while (position < text.length() && isNameChar(text.charAt(position)))
					position++;
				return tagValue(tag, text.substring(start, position));
			}
			if (name.length() == 0)
				throw new IllegalArgumentException("operand expected at " + position + " in " + text);
			return operand(name);
		}

		boolean isNameChar(char c)
		{
			return Character.isLetterOrDigit(c) || c == '.' || c == '_';
		}

		double operand(String name)
		{
			if (name.equalsIgnoreCase("parent.width"))
				return parentSize.width;
			if (name.equalsIgnoreCase("parent.height"))
				return parentSize.height;
			Double value = null;
			if (skin != null && skin.getBridge() != null)
				value = skin.getBridge().evaluateExpressionToken(name, component, component == null ? null : component.getBorder());
			if (value == null)
				throw new IllegalArgumentException("unknown operand " + name + " in " + text);
			return value.doubleValue();
		}

		double tagValue(String tag, String property)
		{
			Component target = null;
			if (tag.equalsIgnoreCase("this"))
				target = component;
			else if (component != null)
			{
				SkinFrame frame = SkinWindow.getSkinFrame(component);
				InstanceQuery query = frame == null ? null : frame.getSkinContentPane().findTaggedComponent(tag);
				target = query == null ? null : query.getBaseComponent();
			}
			if (target == null)
				throw new IllegalArgumentException("unknown tag " + tag + " in " + text);
			Rectangle r = target.getBounds();
			if (property.equalsIgnoreCase("x"))
				return r.x;
			if (property.equalsIgnoreCase("y"))
				return r.y;
			if (property.equalsIgnoreCase("width"))
				return r.width;
			if (property.equalsIgnoreCase("height"))
				return r.height;
			if (property.equalsIgnoreCase("x2"))
				return r.x + r.width;
			if (property.equalsIgnoreCase("y2"))
				return r.y + r.height;
			throw new IllegalArgumentException("unknown tag property " + property + " in " + text);
		}
	}
}
