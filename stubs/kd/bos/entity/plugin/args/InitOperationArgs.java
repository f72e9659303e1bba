/*
 * Stand-in for the host platform: the event of a plug-in's initialisation.
 */
package kd.bos.entity.plugin.args;

public class InitOperationArgs {
}
