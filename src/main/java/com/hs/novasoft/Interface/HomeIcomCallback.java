package com.hs.novasoft.Interface;

public interface HomeIcomCallback {
	public void HomeIcomChanged(int postion);
	public void LeaderSendGroupMsg(int postion, final String title);
	public void TeacherSendGroupMsg(int postion, final String title);
}
