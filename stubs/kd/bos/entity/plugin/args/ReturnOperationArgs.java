/*
 * Stand-in for the host platform: the event of an operation returning its result.
 */
package kd.bos.entity.plugin.args;

public class ReturnOperationArgs {
}
