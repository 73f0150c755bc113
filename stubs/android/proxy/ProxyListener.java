/* Stand-in for the car head-unit SDK (Ford SYNC AppLink), not served: see proxy.SyncProxy. */
package proxy;

import enums.ProxyCloseReason;
import rpc.*;

/** What the head unit tells the app. */
public interface ProxyListener {
    void onProxyClosed(String info, Exception e, ProxyCloseReason reason);
    void onOnHMIStatus(OnHMIStatus notification);
    void onOnCommand(OnCommand notification);
    void onPutFileResponse(PutFileResponse response);
    void onChoiceResponse(ChoiceResponse response);
    void onOnDriverDistraction(OnDriverDistraction notification);
    void onButtonEvent(ButtonEvent notification);
    void onGetVehicleDataResponse(VehicleDataResponse response);
    void onAlert1Extra(Alert1ExtraInfo response);
    void onAlert12(String info, Exception e);
    void onAlert14();
    void onAlert1(Alert1Info response);
    void onAlert2(Alert2Info response);
    void onAlert3(Alert3Info response);
    void onAlert4(Alert4Info response);
    void onAlert5(Alert5Info response);
    void onAlert6(Alert6Info response);
    void onAlert7(Alert7Info response);
    void onAlert8(Alert8Info response);
    void onAlert9(Alert9Info response);
    void onAlert10(Alert10Info response);
    void onAlert11(Alert11Info response);
    void onAlert13(Alert13Info response);
    void onAlert15(Alert15Info response);
    void onAlert16(Alert16Info response);
    void onRpcC(RpcC response);
    void onRpcD(RpcD response);
    void onRpcE(RpcE response);
    void onRpcJ(RpcJ response);
    void onRpcM(RpcM response);
    void onRpcN(RpcN response);
    void onRpcO(RpcO response);
    void onRpcQ(RpcQ response);
    void onRpcR(RpcR response);
    void onRpcS(RpcS response);
    void onRpcT(RpcT response);
    void onRpcV(RpcV response);
    void onRpcW(RpcW response);
    void onRpcX(RpcX response);
    void onRpcLowerA(RpcLowerA response);
    void onRpcLowerA0(RpcLowerA0 response);
    void onRpcLowerC(RpcLowerC response);
    void onRpcLowerD(RpcLowerD response);
    void onRpcLowerG(RpcLowerG response);
    void onRpcLowerI(RpcLowerI response);
    void onRpcLowerJ(RpcLowerJ response);
    void onRpcLowerM(RpcLowerM response);
    void onRpcLowerN(RpcLowerN response);
    void onRpcLowerO(RpcLowerO response);
    void onRpcLowerQ(RpcLowerQ response);
    void onRpcLowerS(RpcLowerS response);
    void onRpcLowerT(RpcLowerT response);
    void onRpcLowerV(RpcLowerV response);
    void onRpcLowerZ(RpcLowerZ response);
}
