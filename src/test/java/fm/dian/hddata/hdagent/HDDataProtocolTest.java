/*
 * Builds a CORE request carrying a FETCH_MYSQL extension for user 7 and serialises it. It parses
 * the bytes back with HDDataProtocol's registry and checks that the extension's user id survives.
 */
package fm.dian.hddata.hdagent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fm.dian.service.core.HDCoreActionType;
import fm.dian.service.core.HDCoreRequest;
import fm.dian.service.core.HDCoreRequestFetchMysql;
import fm.dian.service.core.HDReadQuery;
import fm.dian.service.core.HDTable;

@RunWith(RobolectricTestRunner.class)
public class HDDataProtocolTest {

    @Test
    public void extensionSurvivesTheRegistry() throws Exception {
        HDCoreRequest.CoreRequest request = HDCoreRequest.CoreRequest.newBuilder()
                .setCoreActionType(HDCoreActionType.CoreActionType.FETCH_MYSQL)
                .setExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql,
                        HDCoreRequestFetchMysql.RequestFetchMysql.newBuilder()
                                .setReadQuery(HDReadQuery.ReadQuery.newBuilder().setUserId(7)
                                        .setTable(HDTable.Table.newBuilder().setName(HDTable.TableName.USER)))
                                .build())
                .build();

        // Without a registry that knows the extension, protobuf keeps it as unknown fields and
        // getExtension returns the default message with user id 0. Only a registered extension
        // makes the 7 come back.
        HDCoreRequest.CoreRequest parsed = HDCoreRequest.CoreRequest.parseFrom(request.toByteArray(),
                HDDataProtocol.getInstance().getRegistry());

        assertEquals(7, parsed.getExtension(HDCoreRequestFetchMysql.RequestFetchMysql.requestFetchMysql)
                .getReadQuery().getUserId());
    }
}
