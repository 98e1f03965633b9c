-- Characteristic values (rb_cha_spec_val) the service reads and compares. Runs on every start after
-- Hibernate has made the tables; INSERT IGNORE keeps existing rows.

-- physical protocols (ResourceConsts.PHYSICAL_PROTOCOL_LWM2M = 701001003)
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701001001, 'MQTT', 'MQTT'),
(701001002, 'CoAP', 'COAP'),
(701001003, 'LwM2M', 'LWM2M'),
(701001004, 'HTTP', 'HTTP'),
(701001005, 'TCP', 'TCP');

-- data exchange protocols
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701002001, '文本(JSON)', 'TEXT'),
(701002002, '十六进制', 'HEX');

-- product types
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701003001, '直连设备', 'DIRECT'),
(701003002, '网关', 'GATEWAY'),
(701003003, '网关子设备', 'SUB_DEVICE');

-- product states (ResourceConsts.PRODUCT_STATUS_OFFLINE = 701004002)
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701004001, '已发布', 'PUBLISHED'),
(701004002, '未发布', 'OFFLINE');

-- device management states (TerminalConsts.RESOURCE_STATUS_REGISTERED / _ACTIVATION / _DISABLE)
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701005001, '注册', 'REGISTERED'),
(701005002, '激活', 'ACTIVATED'),
(701005003, '停用', 'DISABLED');

-- device states (TerminalConsts.RESOURCE_STATUS_ONLIN / _OFFLINE)
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701008001, '在线', 'ONLINE'),
(701008002, '离线', 'OFFLINE');

-- authentication types (TerminalController.authenticationTerminal)
INSERT IGNORE INTO rb_cha_spec_val (CHA_SPEC_VAL_ID, DISPLAY_VALUE, `CODE`) VALUES
(701016001, '设备密钥认证', 'DEVICE_SECRET'),
(701016002, '产品密钥认证', 'PRODUCT_KEY'),
(701016003, '设备ID认证', 'DEVICE_ID');
