/*
 * Rewrites a digit string by cutting it between every pair of equal adjacent digits and putting a
 * digit that differs from both neighbours at each cut, behind a header of a width flag, the number
 * of cuts and each cut position. decodeString reads that header to cut the pieces out again and
 * drop the inserted digits. Encoding relies on determineSameNum, which rewrites the shared index
 * field on every call.
 */
package com.drataro.common;

public class NumberCode {
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Left index of each equal adjacent pair from the latest determineSameNum call; any later call
	 * overwrites it.
	 */
	private int[] index;
	
	public String encodeString(String str){	
		buffer.delete(0, buffer.length()); // each call starts from an empty buffer
		//判断是否存在组相同的数字，有的话分组并并增加一个整数,不存在的话直接增加固定的整数
		int strLength = str.length();
		int sameNum = 0;
		int[] groupEnds = new int[strLength-1];
		// index is consumed by the splitting loop below before the header code calls
		// determineSameNum again and replaces it.
		sameNum = determineSameNum(str);
		if(sameNum!=0){
			String[] header = new String[sameNum+1];//分组后的各段子串
			int len = 0;
			for(int i=0;i<sameNum;i++){
				header[i] = str.substring(len, index[i]+1);
				len = index[i]+1;
				// Position of cut i in the output: i separators already precede it and the end is
				// exclusive. For "11233", index is {0,3}, giving 1 and 5, exactly where the
				// separators land in "1"+s+"123"+s+"3".
				groupEnds[i] = index[i]+i+1;//当有相同数字时记录新数字中的每一个相同数字组的最后一位整数	
			}
			header[sameNum] = str.substring(index[sameNum-1]+1, str.length());
			
		    
			String gropNum = ""+sameNum;//数字组中组的个数
			String sameGropLen = ""+groupEnds[0];
			// The flag, 1 to 4, tells the decoder whether the group count and the first cut
			// position are one or two digits wide.
			if(gropNum.length()==1&&sameGropLen.length()==1){//不能简单的用整数来判断组的长度，例如1,10
				buffer.append("1");
				insertDifferentNum("1",""+sameNum);
			}else if(gropNum.length()==1&&sameGropLen.length()==2){
				buffer.append("2");
				int temper = determineSameNum(""+sameNum);
				if(temper==0){
					insertDifferentNum("2",""+sameNum);
				}else{
					// A number with equal adjacent digits is written as n*4-1, so 11 becomes 43;
					// the decoder maps any value above 40 back with (n+1)/4.
					insertDifferentNum("2",""+(sameNum*4-1));
				}
			}else if(gropNum.length()==2&&sameGropLen.length()==1){
				buffer.append("3");
				int temper = determineSameNum(""+sameNum);
				if(temper==0){
					insertDifferentNum("3",""+sameNum);
				}else{
					insertDifferentNum("3",""+(sameNum*4-1));
				}
			}else{//组数和第一组长度都为双位数字，固定为4
				buffer.append("4");
				int temper = determineSameNum(""+sameNum);
				if(temper==0){
					insertDifferentNum("4",""+sameNum);
				}else{
					insertDifferentNum("4",""+(sameNum*4-1));
				}
			}
			
			//添加组的个数和第一组的长度
			int temper = determineSameNum(""+sameNum);
			if(temper==0){
				buffer.append(sameNum);
				temper = determineSameNum(""+groupEnds[0]);
				if(temper==0){
					insertDifferentNum(""+sameNum,""+groupEnds[0]);
				}else{
					insertDifferentNum(""+sameNum,""+(groupEnds[0]*4-1));
				}
			}else{
				buffer.append(""+(sameNum*4-1));
				temper = determineSameNum(""+groupEnds[0]);
				if(temper==0){
					insertDifferentNum(""+(sameNum*4-1),""+groupEnds[0]);  
				}else{
					insertDifferentNum(""+(sameNum*4-1),""+(groupEnds[0]*4-1));
				}	
			}
			//添加每组的长度,含相同数字的长度写为该数*4-1
			for(int i = 0;i<sameNum;i++){//将每一组的组长度放入	
				temper = determineSameNum(""+groupEnds[i]);
				if(temper==0){
					buffer.append(groupEnds[i]);
				}else{
					buffer.append(""+(groupEnds[i]*4-1));
				}				
			}
			
			//添加各段子串，相邻两段之间插入分隔数字
		    temper = determineSameNum(""+groupEnds[sameNum-1]);
		    if(temper==0){
		    	insertDifferentNum(""+groupEnds[sameNum-1],header[0]);
		    }else{
		    	insertDifferentNum(""+(groupEnds[sameNum-1]*4-1),header[0]);
		    }
		    buffer.append(header[0]);
		    for(int i = 1;i<header.length;i++){
		    	insertDifferentNum(header[i-1], header[i]);
		    	buffer.append(header[i]);
		    }	

		}else{
			// Nothing to cut: flag 0 plus a second digit that differs from str's first, so "123"
			// gives "02123" and "345" gives "01345".
			if(str.charAt(0)=='1'){
				return "02"+str;
			}else{
				return "01"+str;
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Appends one digit that differs from both the last character of firstNum and the first of
	 * secondNum: 2 when those are 0 and 1 in either order, 1 when one of them is 0, otherwise 0.
	 */
	private void insertDifferentNum(String firstNum,String secondNum){
		if(firstNum.charAt(firstNum.length()-1)=='0'){
			if(secondNum.charAt(0)=='1'){
				buffer.append("2");  //结尾为0，开头为1，加2
			}else{
				buffer.append("1");  //结尾为0，开头不为1，加1
			}			
		}else{
			if(secondNum.charAt(0)=='0'){
				if(firstNum.charAt(firstNum.length()-1)!='1'){
				buffer.append("1");//开头为0，结尾不为1，加1
			    }else{
				buffer.append("2");//开头为0，结尾为1，加2	
			    }
			}else{
				buffer.append("0");//结尾和开头都大于0
			}			
		}
	}
	
	/**
	 * Counts adjacent equal characters and stores the left index of each pair in index; "1112"
	 * gives 2 with {0,1}, a single character gives 0. str must not be empty.
	 */
	private int determineSameNum(String str){
		int len = str.length();
		index = new int[len-1];
		int j = 0;//相邻相同数字的个数
		if(len!=1){
			for(int i=0;i<len-1;i++){
			if(str.charAt(i)==str.charAt(i+1)){
				index[j] = i;//存放相同数字的下标
				j++;
				}
			}
		}				
		return j;//函数的返回值表示相同数字组的个数
	}
	
	//按encodeString的格式还原，格式无效时返回空串
    public String decodeString(String code){
		// Expects digits only; parseInt throws NumberFormatException on any other character it
		// reads.
		int codeLength = code.length();
		StringBuffer buffer = new StringBuffer();
		boolean isTwoCharact = false;//组长度是否已变为两位数
		int index = 0;
		// The first digit is the width flag; 0 means no cuts, and the data starts after the second
		// digit.
		int count = Integer.parseInt(""+code.charAt(index));
		// Until the data is reached, this buffer only mirrors each header field plus one character
		// for its separator, so its length tells where the pieces begin.
		buffer.append(count+"0");
		index += 2;
		String s;
		if(code.length()<3){
			s = "";
		}else if(count==0){
			s = code.substring(2, code.length());
		}else{
			int firstCountLength;
			if(count==1){
				count = Integer.parseInt(""+code.charAt(index));
				firstCountLength = 1;
				index += 2;
			}else if(count==2){
				count = Integer.parseInt(""+code.charAt(index));
				firstCountLength = 2;
				index += 2;
			}else if(count==3){
				if(code.length()<=4){
					return "";
				}
				count = Integer.parseInt(code.substring(index, 4));
				if(count>40){
					// Undoes the n*4-1 form, so 43 becomes 11.
					count = (count+1)/4;
				}
				firstCountLength = 1;
				index += 3;
			}else{
				if(count!=4){
					return "";
				}
				if(code.length()<=4){
					return "";
				}
				count = Integer.parseInt(code.substring(index, 4));
				if(count>40){
					count = (count+1)/4;
				}
				firstCountLength = 2;
				index += 3;
			}
			buffer.append(count+"0");
			
			//取出每一组的组长度
			int[] splitIndexs = new int[count];
			// 第一组长度为两位时，各组长度从头按两位读取
			isTwoCharact = firstCountLength==2;
			for(int i=0;i<count;i++){
				if(index>=codeLength||index+2>=codeLength){
					return "";
				}
				int splitIndex;
				if(!isTwoCharact){
					splitIndex = Integer.parseInt(""+code.charAt(index));
					// Positions start one digit wide; a digit not above the previous position
					// means they have reached two digits, so after 9 the text "12" is read as 12,
					// and every later position is read two wide.
					if(i>0&&splitIndex<=splitIndexs[i-1]){
						splitIndex = Integer.parseInt(code.substring(index, index+2));
						index += 2;
						isTwoCharact = true;
					}else{
						index++;
					}
				}else{
					splitIndex = Integer.parseInt(code.substring(index, index+2));
					index += 2;
				}
				splitIndexs[i] = splitIndex;
				buffer.append(splitIndex);
			}
			buffer.append(0);
			
			//按组长度截取各段子串
			if(code.length()<=buffer.length()){
				s = "";
			}else{
				String codeString = code.substring(buffer.length(), code.length());
				buffer.delete(0, buffer.length());
				int start = 0;
				if(splitIndexs.length==count){
					for(int i=0;i<count;i++){
						int end = splitIndexs[i];
						if(end>40){
							end = (end+1)/4;
						}
						// A cut that falls outside the remaining data yields an empty result.
						if(end>=codeString.length()||end<=0||codeString.length()<=start+1||start<-1){
							return "";
						}
						if(i==0){
							buffer.append(codeString.substring(0, end));
						}else{
							// start+1 skips the separator that sits at the previous cut.
							buffer.append(codeString.substring(start+1, end));
						}
						start = end;
					}
					// Whatever follows the separator at the last cut is the final piece.
					start = splitIndexs[count-1];
					if(start>40){
						start = (start+1)/4;
					}
					if(codeString.length()>start+1&&start>=-1){
						buffer.append(codeString.substring(start+1, codeString.length()));
						return buffer.toString();
					}
					return "";
				}
				s = "";
			}
		}
		return s;
    } 
}
