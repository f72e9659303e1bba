/*
 * Stand-in for the host platform's entity property metadata: a property known by its name.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
