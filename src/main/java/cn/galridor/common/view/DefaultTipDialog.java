/*
 * A non-abstract TipDialog with no members of its own, so it can be created.
 */
package cn.galridor.common.view;

public class DefaultTipDialog extends TipDialog {
}
