package com.melralix.linux;

/*
 * Class - TaskContext
 * 	Shared by the tasks that the control queue runs in one round.
 */
public class TaskContext {
}
