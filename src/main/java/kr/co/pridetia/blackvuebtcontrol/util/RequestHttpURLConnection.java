package kr.co.pridetia.blackvuebtcontrol.util;

import android.content.ContentValues;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RequestHttpURLConnection
{
	/**
	 * POSTs _params as a key=value form body joined by "&", with each value
	 * percent-encoded as UTF-8. Returns the response body, or null on
	 * a non-200 status or an I/O error.
	 */
	public String request(String _url, ContentValues _params)
	{
		// HttpURLConnection 참조 변수.
		HttpURLConnection urlConn = null;
		// 요청 본문으로 보낼 파라미터.
		StringBuffer sbParams = new StringBuffer();

		/**
		 * 1. StringBuffer에 파라미터 연결
		 * */
		// 보낼 파라미터가 없을 때.
		if (_params == null)
			sbParams.append("");
		// 보낼 파라미터가 있을 때.
		else
		{
			// 파라미터가 2개 이상일 때, '&' 추가.
			boolean bAddAnd = false;
			// 파라미터 valueSet 순회
			for(Map.Entry<String, Object> parameter : _params.valueSet())
			{
				String key = parameter.getKey();// 파라미터 key값.
				String value = parameter.getValue().toString();// 파라미터 value값.

				// 파라미터가 2개 이상일 때, 파라미터 사이에 &를 붙임.
				if (bAddAnd)
					sbParams.append("&");

				sbParams.append(key).append("=").append(Uri.encode(value));

				// 파라미터가 2개 이상이면 추가.
				if (!bAddAnd && _params.size() >= 2)
					bAddAnd = true;
			}
		}

		/**
		 * 2. HttpURLConnection을 통해 web의 데이터를 가져온다.
		 * */
		try
		{
			URL url = new URL(_url);
			urlConn = (HttpURLConnection) url.openConnection();

			// [2-1]. urlConn 설정.
			urlConn.setRequestMethod("POST");// URL 요청에 대한 메소드 설정 : POST.
			urlConn.setDoOutput(true);

			urlConn.setRequestProperty("Accept-Charset", "UTF-8");// Accept-Charset 설정.
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// [2-2]. parameter 전달 및 데이터 읽어오기.
			String strParams = sbParams.toString(); //sbParams에 정리한 파라미터들을 스트링으로 저장. 예)id=id1&pw=123;
			OutputStream os = urlConn.getOutputStream();
			os.write(strParams.getBytes("UTF-8")); // 출력 스트림에 출력.
			os.flush(); // 출력 스트림을 플러시(비운다)하고 버퍼링 된 모든 출력 바이트를 강제 실행.
			os.close(); // 출력 스트림을 닫고 모든 시스템 자원을 해제.

			// [2-3]. 연결 요청 확인.
			// 실패 시 null을 리턴하고 메서드를 종료.
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			// [2-4]. 읽어온 결과물 리턴.
			// 요청한 URL의 출력물을 BufferedReader로 받는다.
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));

			// 출력물의 라인과 그 합에 대한 변수.
			String line;
			String page = "";

			// 라인을 받아와 합친다.
			while ((line = reader.readLine()) != null){
				// readLine strips line terminators, so the lines are joined with no separator.
				page += line;
			}
			return page;

		} catch (MalformedURLException e) { // for URL.
			e.printStackTrace();
		} catch (IOException e) { // for openConnection().
			e.printStackTrace();
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}

		return null;
	}
}
