/*
 * Declares callbacks for a home icon change and for leader or teacher group messages, each
 * receiving a level.
 */
package com.hs.novasoft.Interface;

public interface HomeIcomCallback {
	public void HomeIcomChanged(int level);
	public void LeaderSendGroupMsg(int level, final String value);
	public void TeacherSendGroupMsg(int level, final String value);
}
