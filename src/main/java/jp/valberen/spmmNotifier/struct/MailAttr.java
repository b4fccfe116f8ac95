/*
 * Plain record of one mail's id, folder id and date.
 */
package jp.valberen.spmmNotifier.struct;

public class MailAttr {
	public int m_id;
	public int m_folder_id;
	public long m_date;
}
