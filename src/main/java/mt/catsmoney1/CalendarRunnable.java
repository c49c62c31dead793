package mt.catsmoney1;

// Обратная связь после обновления календаря
public interface CalendarRunnable {
	
	public void afterCalendarUpdate(String s);

}
