/*
 * Checks retrieval rules on save: no other record of wtbd_fetchrule may have the same name.
 */
package kd.wtc.wtbd.opplugin.web.retrieval.validator;

import kd.wtc.wtbd.opplugin.web.util.validator.NameRepeatValidator;

/**
 * 取数规则保存校验器
 */
public class RetrievalRuleValidator extends NameRepeatValidator {
}
