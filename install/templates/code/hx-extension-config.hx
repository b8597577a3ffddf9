package ${PACKAGENAME};

import com.callera.utils.ConfigUtil;

// The game data of the extension ${EXTENSION_ID}, read from config/ext-${EXTENSION_ID}.xml.
class ${CLASSNAME}
{
	${VARIABLES}

	public static var __reloadHandlers:Map<String, Void->Void>;

	public static function load(map:Map<String, String>):Void
	{
		${SET_STATIC_FIELDS}
	}
}
