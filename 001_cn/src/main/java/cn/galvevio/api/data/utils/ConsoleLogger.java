/*
 * Console logger whose info, warn and error methods all print the same way to standard output,
 * with no level tag or timestamp.
 */
package cn.galvevio.api.data.utils;

public class ConsoleLogger {

	public void info(String message)
	{
		print(message);
	}
	
	public void warn(String message)
	{
		print(message);
	}
	
	public void error(String message)
	{
		print(message);
	}
	
	public void info(Exception e)
	{
		print(e);
	}
	
	public void warn(Exception e)
	{
		print(e);
	}
	
	public void error(Exception e)
	{
		print(e);
	}
	
	public void info(String message,Exception e)
	{
		print(message,e);
	}
	
	public void warn(String message,Exception e)
	{
		print(message,e);
	}
	
	public void error(String message,Exception e)
	{
		print(message,e);
	}
	
	
	private void print(String message,Exception e)
	{
		// The message and the exception message are joined with no separator, followed by the
		// string form of the stack-trace array; a null message prints as null.
		print(message+e.getMessage()+e.getStackTrace());
	}
	
	private void print(Exception e)
	{
		print(e.getMessage()+e.getStackTrace());
	}
	
	private void print(String message)
	{
		System.out.println(message);
		
	}
}
