/*
 * Filters report files by time window. accept keeps a name when its file was modified strictly
 * after date and, when nowDate is set, strictly before it; when ext is set the name must also end
 * with that suffix. acceptold applies the same window to a History object's client-selected date,
 * falls back to the file time, and rejects files that can't be read as History. date must not be
 * null in either method.
 */
package ee.velvonor.sm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

public class ReportFilter implements FilenameFilter{
	private Date nowDate=null;
	private String ext=null;
	private Date date=null;
	
	public ReportFilter(Date date, Date nowDate){
		this.date=date;
		this.nowDate=nowDate;
	}
	
	public ReportFilter(Date date, Date nowDate, String ext){
		this.date=date;
		this.nowDate=nowDate;
		this.ext=ext;
	}
	
	public boolean acceptold(File pathname, String fileName) {
		File file = new File(pathname+File.separator+fileName);
		History his=null;
		try{
			// Any read failure leaves his null, and the file is rejected.
			his=(History) Utils.readObject(pathname+File.separator+fileName);
		}catch (Exception e){}
		if(his !=null){
			Date asi=his.getClientSelectDate();

			// Without a client-selected date, the file's last-modified time is used instead.
			if(asi==null)asi=new Date(file.lastModified());
			if(nowDate==null){
				if(asi.getTime()>date.getTime())return true;
				else return false;
			}
			else{
				if(asi.getTime()>date.getTime()){
					if(asi.getTime()<nowDate.getTime())return true;
					else return false;	
				}
				else return false;	
			}
		}else{
			return false;
		}
	}
	
	
	@Override
	public boolean accept(File pathname, String fileName) {
		boolean accepted=true;
		File file = new File(pathname+File.separator+fileName);
		if(nowDate!=null){
			if(file.lastModified()> date.getTime()){
				if(file.lastModified()<nowDate.getTime())
				{
					if(ext != null){
						if(!fileName.endsWith(ext))accepted=false;
					}
				}else{
					accepted=false;
				}	
			}else{
				accepted=false;
			}
		}else{
			if(file.lastModified()> date.getTime())
			{
				if(ext != null){
					if(!fileName.endsWith(ext))accepted=false;
				}
			}else{
				accepted=false;
			}	
		}
		return accepted;
	}

}
