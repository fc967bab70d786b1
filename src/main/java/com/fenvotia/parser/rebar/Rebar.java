/*
 * Chooses an import mode from the file extension and runs CImport to fill a new CZrFile.
 */
package com.fenvotia.parser.rebar;

public class Rebar {
	
	/**
	 * Returns the extension's index in the list, ignoring case, or -1 if it is not found; "r66"
	 * gives 6.
	 */
	int getFlag(String strExt)
	{
		int nlen =0 ;
		int nFlag = -1;
		String cModel[]={"ZRW","801","650","TXT","R80","R65","R66"};
		nlen = cModel.length;

		strExt = strExt.toUpperCase();

		for(int i=0;i<nlen;i++)
		{
			if(strExt.equalsIgnoreCase(cModel[i]))
			{
				nFlag = i;
				break;
			}
		}
		return nFlag;
	}
	
	public CZrFile loadFile(String m_strFileName) {
		CZrFile m_pZrFile = new CZrFile();
    	CImport cImport = null;
    	try{
    		int nPos;
    		int nFlag;
    		nPos = m_strFileName.lastIndexOf('.');
    		if(nPos >= 0){
    			// The extension is the text after the last dot, so "a.b.r65" gives flag 5; a name
    			// with no dot skips the import.
    			nFlag = getFlag(m_strFileName.substring(nPos+1,m_strFileName.length()));
    			// Flag 0 (ZRW) and -1 skip the import and return an empty CZrFile.
    			if(nFlag >= 1){
        		    cImport = new CImport();
        		    cImport.m_nDataFlag = nFlag;
        		    cImport.m_strFileName = m_strFileName;
        		    cImport.m_pZrFile = m_pZrFile;
        		    cImport.WriteZrwFile();
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		// Failure returns null, while an unsupported extension returns an empty file.
    		return null;
    	}
    	return m_pZrFile;
    }
	
	public static void main(String[] args) {
		String fileName = "F:\\工作文档\\项目\\检测管理系统\\数据\\钢筋\\2.r66";
		Rebar rebar = new Rebar();
		rebar.loadFile(fileName);
	}
	
}
