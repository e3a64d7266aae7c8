package com.torrerio.services.csw;

import java.io.IOException;
import java.io.Writer;

import javax.xml.bind.JAXBException;

import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.GetDomainResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.ows.v_1_0_0.ExceptionReport;

/**
 * 编码XML
 * 
 */
public interface CSWXMLEncoder {
    
    /**
     * 描述 编码CapabilitiesType
     * @param capabilitiesType
     * @return
     * @throws JAXBException 
     * @throws IOException 
     */
    public String encode(CapabilitiesType capabilitiesType) throws IOException, JAXBException;
    
    /**
     * 
     * 描述 编码DescribeRecordResponseType
     * @param describeRecordResponse
     * @return
     * @throws IOException 
     * @throws JAXBException 
     */
    public String encode(DescribeRecordResponseType describeRecordResponse) throws IOException,JAXBException;
    /**
     * 
     * 描述 编码 GetRecordsResponseType
     * @param describeRecordResponse
     * @return
     * @throws JAXBException 
     * @throws IOException 
     */
    public String encode(GetRecordsResponseType describeRecordResponse) throws JAXBException, IOException ;
    /**
     * 
     * 描述 编码 ExceptionReport
     * @param exceptionReport
     * @return
     * @throws JAXBException 
     * @throws IOException 
     */
    public String encode(ExceptionReport exceptionReport) throws JAXBException, IOException ;
    
    /**
     * 
     * 描述 编码GetRecordByIdResponseType
     * @param findRecordResponse
     * @return
     * @throws JAXBException 
     * @throws IOException 
     */
    public String encode(GetRecordByIdResponseType findRecordResponse) throws JAXBException, IOException ;
    
    /**
     * 
     * 描述 编码GetDomainResponseType
     * @param getDomainResponseType
     * @return
     * @throws JAXBException 
     * @throws IOException 
     */
    public String encode(GetDomainResponseType getDomainResponseType) throws JAXBException, IOException;
    /**
     * 
     * 描述  编码 HarvestResponseType
     * @param harvestResponseType
     * @return
     * @throws JAXBException 
     * @throws IOException 
     */
    public String encode(HarvestResponseType harvestResponseType) throws JAXBException, IOException;
    
    /**
     * 描述 编码transactionResponseType
     * @param transactionResponseType
     * @return
     * @throws JAXBException
     * @throws IOException 
     */
    public String encode(TransactionResponseType transactionResponseType)throws JAXBException, IOException;
   /**
    * 描述 对应的版本
    * @return
    */
    public String getVersion();
    /**
     * 描述 设置写入位置(用于XML的解析设置输出方式)
     * @param writer
     */
    public void setWriter(Writer writer);
    /**
     * 描述 编码GetRecordsResult
     * @param recordsResult
     * @return
     * @throws JAXBException
     * @throws IOException 
     */
    public String encode(GetRecordsResult recordsResult) throws JAXBException, IOException;
   
}
