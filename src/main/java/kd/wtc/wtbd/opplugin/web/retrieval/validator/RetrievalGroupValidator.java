/*
 * Checks retrieval groups on save: no other record of wtbd_fetchgroup may have the same name.
 */
package kd.wtc.wtbd.opplugin.web.retrieval.validator;

import kd.wtc.wtbd.opplugin.web.util.validator.NameRepeatValidator;

/**
 * 取数分组保存校验器
 */
public class RetrievalGroupValidator extends NameRepeatValidator {
}
