// Stand-in for the PT tracker SDK's diagnostic-trouble-code request (com.pt.sdk.request), not served here.
package com.pt.sdk.request;

public class GetDiagTroubleCodes {
}
