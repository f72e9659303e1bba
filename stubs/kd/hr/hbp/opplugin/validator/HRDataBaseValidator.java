/*
 * Stand-in for the host platform's HR validator base. Its own base checks need the host's
 * metadata, which is not here, so validate() checks nothing until a validator overrides it.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
